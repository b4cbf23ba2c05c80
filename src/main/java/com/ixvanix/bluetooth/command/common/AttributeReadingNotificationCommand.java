/*
 * Receives notifications that carry one attribute value read from the peripheral. It parses the
 * three-byte header and hands the type and value bytes to the GeneralAccessCommand stored in the
 * peripheral's executed-command map, which then ends the read round that is waiting.
 */
package com.ixvanix.bluetooth.command.common;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.command.feature.AttributeType;

import java.util.UUID;

import org.apache.commons.lang.ArrayUtils;

public class AttributeReadingNotificationCommand extends BTCommand {

    public AttributeReadingNotificationCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL_ACCESS;
        mCharacteristicUuid = UUID.fromString("D30FFE04-C5A4-4487-97E1-96685ADD0C6F");
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] rawDataArray = characteristic.getValue();
        // Frames shorter than the three header bytes (source, type, size) are dropped.
        if (rawDataArray == null || rawDataArray.length < 3) {
            return;
        }
        int sourceType = rawDataArray[0];
        int type = rawDataArray[1];
        int size = rawDataArray[2];
        // A size byte above 127 reads as negative in Java and is rejected, as is a size larger
        // than the bytes after the header; for example, a 7-byte frame allows a size of at most 4.
        if (size < 0 || size > rawDataArray.length - 3) {
            return;
        }
        // Copies bytes 3 through size+2, so any bytes past the declared size are ignored.
        byte[] attributeValueArray = ArrayUtils.subarray(rawDataArray, 3, size + 3);

        GeneralAccessCommand generalAccessCommand = (GeneralAccessCommand) mPeripheral.getExecutedCommandMap().get(UuidDefinition.CHARACTERISTIC_GENERAL_ACCESS);
        generalAccessCommand.onAttributeRead(AttributeType.getType(type), new AttributeValue(attributeValueArray));
    }
}
