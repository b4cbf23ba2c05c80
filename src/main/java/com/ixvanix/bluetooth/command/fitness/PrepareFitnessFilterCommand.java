/*
 * Builds a one-byte write command, 0x0c, for the general service and characteristic. The
 * constructor fixes both the UUIDs and the payload, so nothing else needs setting before use.
 */
package com.ixvanix.bluetooth.command.fitness;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class PrepareFitnessFilterCommand extends BTCommand {
    public PrepareFitnessFilterCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        byte[] prepareFitnessFilterCommand = {0x0c};
        mValue = prepareFitnessFilterCommand;
    }
}
