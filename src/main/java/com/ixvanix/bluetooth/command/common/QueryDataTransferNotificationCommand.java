/*
 * Passes each notification payload from the query-data characteristic to the GeneralAccessCommand
 * in the peripheral's executed-command map. There it goes to the active QueryDataHandler and
 * counts against the number of frames expected.
 */
package com.ixvanix.bluetooth.command.common;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.util.UUID;

public class QueryDataTransferNotificationCommand extends BTCommand {

    public QueryDataTransferNotificationCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL_ACCESS;
        mCharacteristicUuid = UUID.fromString("D30FFE03-C5A4-4487-97E1-96685ADD0C6F");
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] payload = characteristic.getValue();
        // The lookup key is the general-access characteristic UUID, so that command must be
        // registered there before query notifications arrive.
        GeneralAccessCommand generalAccessCommand = (GeneralAccessCommand) mPeripheral.getExecutedCommandMap().get(UuidDefinition.CHARACTERISTIC_GENERAL_ACCESS);
        generalAccessCommand.onQueryDataTransfer(payload);
    }
}
