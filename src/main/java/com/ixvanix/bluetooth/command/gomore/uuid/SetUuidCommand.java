/*
 * Builds the 20-byte write that stores a device identifier: the ASCII prefix 'd','b' followed by
 * 18 bytes, one per character of the given string.
 */
package com.ixvanix.bluetooth.command.gomore.uuid;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetUuidCommand extends BTCommand {

    public SetUuidCommand(MGPeripheral peripheral,String device_id) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        setValue(device_id);

    }

    private void setValue(String device_id) {

        // Needs at least 18 characters, or the constructor throws a RuntimeException; characters
        // past the 18th are dropped.
        char[] device_id_byte = device_id.toCharArray();

        if(device_id_byte.length<18){
            throw new RuntimeException("Uuid not enable");
        }

        mValue = new byte[20];
        mValue[0] = 'd';
        mValue[1] = 'b';

        for (int i = 0; i<18;i++){
            // Character.getNumericValue turns '7' into 7 and 'a' into 10. A character with no
            // numeric value becomes -1, stored as 0xFF.
            mValue[i+2] = (byte)Character.getNumericValue(device_id_byte[i]);
        }

    }


}
