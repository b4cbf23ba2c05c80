/*
 * Reads the general characteristic of the general service and reports the wrist mode to the
 * peripheral as a WRIST_MODE attribute. The mode comes from the second byte of the value that was
 * read.
 */
package com.ixvanix.bluetooth.command.wrist_mode;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.command.feature.AttributeType;

public class ReadWristModeCommand extends BTCommand {

    public ReadWristModeCommand(MGPeripheral peripheral) {
        super(peripheral);

        this.mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        this.mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
    }

    @Override
    protected void didReadCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] response = characteristic.getValue();
        // Only index 1 is used; the response must be at least two bytes long, and byte 0 is not
        // inspected.
        byte wristModeValue = response[1];
        mPeripheral.notifyAttributeRead(AttributeType.WRIST_MODE, new AttributeValue(wristModeValue));
    }
}
