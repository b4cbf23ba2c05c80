/*
 * Builds a two-byte write for the general characteristic: 0x23 followed by the argument.
 */
package com.ixvanix.bluetooth.command.hrv;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetBioExerciseHeaderCommand extends BTCommand {
    public SetBioExerciseHeaderCommand(MGPeripheral peripheral, int value) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        // The cast keeps only the low eight bits of value, so 256 sends 0x00 and 257 sends 0x01.
        byte[] Header = {(byte) 0x23, (byte) value};
        mValue = Header;


    }
}
