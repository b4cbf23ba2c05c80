/*
 * Writes a single opcode byte to the general characteristic and logs each byte of every
 * notification. The static handOnMarker then maps the marker packets to Start and Stop in the
 * tracker delegate's calibration record. Because it takes the peripheral as a parameter, it runs
 * without a command instance.
 */
package com.ixvanix.bluetooth.command.rawdata;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.Util;

public class SetDeviceFunctionCommand extends BTCommand {

    public SetDeviceFunctionCommand(MGPeripheral peripheral)
    {
        super(peripheral);

        mServiceUuid 			= UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid 	= UuidDefinition.CHARACTERISTIC_GENERAL;

        mValue = new byte[] {0x2c};
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        byte[] data = characteristic.getValue();

        for (int i = 0; i < data.length ; i++) {

            // Each byte logs under a tag that holds its index, printed as a signed decimal, so
            // 0xff shows as -1.
            Log.d("SetDeviceFunctionCommand value"+i,data[i]+"");
        }
        // Logging happens before the marker check, so marker packets are logged too.
        handOnMarker(mPeripheral, data);
    }

    /**
     * Only the two marker packets go to the calibration record; every other packet is only
     * logged. A notification reaches the command that last used the characteristic, so other
     * commands hand their packets here too (BTCommand.onCharacteristicChanged).
     */
    public static void handOnMarker(MGPeripheral peripheral, byte[] data) {
        // The whole packet must equal the marker, so a marker followed by any extra byte does not
        // match.
        if (Util.byteArrayToHexString(data).equals("ABCD")) {
            sendData(peripheral, "Start");
            return;
        }

        if (Util.byteArrayToHexString(data).equals("DCBA")) {
            sendData(peripheral, "Stop");
            return;
        }

    }

    private static void sendData(MGPeripheral peripheral, String data) {
        
        // The peripheral must be an MGActivityTracker; with no delegate the marker is dropped.
        MGActivityTrackerDBDelegate delegate = ((MGActivityTracker)peripheral).getDelegate();
        if (delegate != null) {

            delegate.updateCalibrationRecord(data);
        }
    }
}
