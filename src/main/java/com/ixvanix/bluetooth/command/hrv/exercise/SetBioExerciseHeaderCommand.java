/*
 * Builds a two-byte write to the general characteristic: command 0x23 followed by i narrowed to
 * its low 8 bits, so 300 is sent as 44.
 */
package com.ixvanix.bluetooth.command.hrv.exercise;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetBioExerciseHeaderCommand extends BTCommand {

    public SetBioExerciseHeaderCommand(MGPeripheral peripheral, int i) {
        super(peripheral);

        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        byte command = 0x23;
        mValue = new byte[]{command,(byte)i};
    }

}
