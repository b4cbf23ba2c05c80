/*
 * Reads the general characteristic without a payload of its own and only logs the reply. Nothing
 * from the reply is parsed further or handed to a delegate.
 */
package com.ixvanix.bluetooth.command.fitness;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class ReadFitnessFilterCommand extends BTCommand {
    public ReadFitnessFilterCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

    }

    /**
     * Runs on the read result. Bytes past the fifth are ignored, and the status argument is not
     * checked before the value is used.
     */
    @Override
    protected void didReadCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        byte[] value = characteristic.getValue();
        if (value == null || value.length < 5) {
            return;
        }
        // A shorter reply is skipped; each of the first five bytes is logged as two-digit hex.
        Log.e("MILO", "[MILO] ReadFitnessFilterCommand > value : " + String.format("%02x", value[0]) + " | " + String.format("%02x", value[1]) + " | " + String.format("%02x", value[2]) + " | " + String.format("%02x", value[3]) + " | " +String.format("%02x", value[4]));

    }
}
