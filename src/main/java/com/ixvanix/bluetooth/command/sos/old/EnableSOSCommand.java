/*
 * Builds a two-byte write for the general characteristic of the general service: opcode 0x0E
 * followed by 0x01 when isEnable is true or 0x00 when it is false.
 */
package com.ixvanix.bluetooth.command.sos.old;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class EnableSOSCommand extends BTCommand {

    public EnableSOSCommand(MGPeripheral peripheral, boolean isEnable) {
        super(peripheral);

        this.mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        this.mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        if (isEnable)
            this.mValue = new byte[] {(byte) 0x0E, (byte) 0x01};
        else
            this.mValue = new byte[] {(byte) 0x0E, (byte) 0x00};
    }
}
