/*
 * Builds a fixed one-byte write, 0x32, for the general service and characteristic. It takes no
 * arguments beyond the peripheral.
 */
package com.ixvanix.bluetooth.command.hrv;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class ExerciseDeleteCommand extends BTCommand {
    public ExerciseDeleteCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        byte[] value = {0x32};
        mValue = value;
    }
}
