/*
 * Writes a two-byte command to the general characteristic: opcode 0x30 followed by the low 8 bits
 * of mode, passed through without checking.
 */
package com.ixvanix.bluetooth.command.wrist_mode;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetWristModeCommand extends BTCommand {

    public SetWristModeCommand(MGPeripheral peripheral, int mode) {
        super(peripheral);

        this.mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        this.mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        this.mValue = new byte[] {(byte) 0x30, (byte)mode};
    }
}
