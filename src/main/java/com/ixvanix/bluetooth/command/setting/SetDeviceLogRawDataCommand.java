/*
 * Requests the device's raw log with command 0x28 0x00 on the general characteristic, then handles
 * the notifications that come back. Two fixed responses are only logged. Any other notification is
 * turned into a hex string and passed to the activity tracker's database delegate under
 * mTargetAddress.
 */
package com.ixvanix.bluetooth.command.setting;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilLog;

import java.io.UnsupportedEncodingException;

public class SetDeviceLogRawDataCommand extends BTCommand {
    public SetDeviceLogRawDataCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        mValue = new byte[]{0x28, (byte)0x00};
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        // A notification whose hex form equals either literal is logged and then returns without
        // storing anything.
        if (Util.byteArrayToHexString(data).equals("FEDC28")){
            UtilLog.d("DeviceLogRawDataCommand: " + data);
            return;
        }
        else if (Util.byteArrayToHexString(data).equals("EDCB28")) {
            UtilLog.d("DeviceLogRawDataCommand: " + data);
            return;
        }
        else{
            String rawString = null;
            for (int i=0; i<data.length; i++){
                rawString += Character.toString((char)i);
            }
            // The cast needs the peripheral to be an MGActivityTracker; any other MGPeripheral
            // throws ClassCastException here.
            MGActivityTracker peripheral = (MGActivityTracker) mPeripheral;
            MGActivityTrackerDBDelegate delegate = peripheral.getDelegate();
            // With no delegate, the notification is not stored.
            if (null != delegate) {
                try {
                    // Hex digits are ASCII, so re-decoding their bytes as UTF-8 gives the same
                    // text.
                    delegate.updateDeviceLogRawDataRecord(mTargetAddress, new String(Util.byteArrayToHexString(data).getBytes(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
