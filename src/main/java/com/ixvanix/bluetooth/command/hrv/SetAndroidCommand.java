/*
 * Builds a two-byte write for the general characteristic: command byte 0x26 followed by client
 * type 0x01, both fixed at construction.
 */
package com.ixvanix.bluetooth.command.hrv;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetAndroidCommand extends BTCommand {

    public SetAndroidCommand(MGPeripheral peripheral) {
        super(peripheral);

        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        byte command = 0x26;
        byte clientType = 0x01;
        mValue = new byte[]{command, clientType};
    }

}
