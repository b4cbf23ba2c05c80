/*
 * Writes the single opcode byte 0x31 to the general characteristic of the general service. It
 * takes no mode argument, unlike the 0x30 set command.
 */
package com.ixvanix.bluetooth.command.wrist_mode;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class WriteWristModeCommand extends BTCommand {

    public WriteWristModeCommand(MGPeripheral peripheral) {
        super(peripheral);

        this.mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        this.mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        this.mValue = new byte[] {(byte) 0x31};
    }
}
