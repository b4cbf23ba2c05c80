/*
 * Turns each notification on the response characteristic into a success or failure reply for the
 * GeneralAccessCommand, which releases the semaphore its current request is waiting on.
 */
package com.ixvanix.bluetooth.command.common;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.util.UUID;

public class ResponseNotifycationCommand extends BTCommand {

    public ResponseNotifycationCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UUID.fromString("D30F18A3-C5A4-4487-97E1-96685ADD0C6F");
        mCharacteristicUuid = UUID.fromString("D30FFE02-C5A4-4487-97E1-96685ADD0C6F");
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        // A reply needs source, command-type and status bytes. Shorter values are ignored, and the
        // waiting request then runs into its timeout.
        if (value == null || value.length < 3) {
            return;
        }
        int source = value[0];
        int type = value[1];
        // A status byte of 0 means success; any other value, such as 0x01, counts as failure.
        boolean isSuccess = (value[2] == 0);

        GeneralAccessCommand generalAccessCommand = (GeneralAccessCommand) mPeripheral.getExecutedCommandMap().get(UuidDefinition.CHARACTERISTIC_GENERAL_ACCESS);
        generalAccessCommand.onPeripheralReply(BTCommand.SourceType.getSourceType(source), BTCommand.CommandType.getSourceType(type), isSuccess);
    }
}
