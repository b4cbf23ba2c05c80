/*
 * Listens on the standard Bluetooth Heart Rate service and its Heart Rate Measurement
 * characteristic, and forwards each notified value to the tracker as a real-time heart rate.
 */
package com.ixvanix.bluetooth.command.hrm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;

import java.util.UUID;

public class RealTimeHeartRateCommand extends BTCommand {

    public RealTimeHeartRateCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UUID.fromString("0000180D-0000-1000-8000-00805F9B34FB");
        mCharacteristicUuid = UUID.fromString("00002A37-0000-1000-8000-00805F9B34FB");
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        byte[] result = characteristic.getValue();
        // In that standard format byte 0 holds flags and byte 1 holds an 8-bit rate. Byte 1 is
        // read unsigned, so 0x48 gives 72.
        int heartRate = result[1] & 0x000000ff;
        notifyRealTimeHeartRate(heartRate);
    }

    private void notifyRealTimeHeartRate(int heartRate) {
        ((MGActivityTracker) mPeripheral).notifyRealTimeHeartRate(heartRate);
    }
}
