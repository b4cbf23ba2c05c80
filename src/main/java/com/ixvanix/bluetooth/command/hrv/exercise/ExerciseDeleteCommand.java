/*
 * Builds a single-byte write of command 0x32 to the general characteristic; no reply handling is
 * defined in this class.
 */
package com.ixvanix.bluetooth.command.hrv.exercise;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class ExerciseDeleteCommand extends BTCommand {
    public ExerciseDeleteCommand(MGPeripheral peripheral) {
        super(peripheral);

        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        byte command = 0x32;
        mValue = new byte[] { command };
    }
}
