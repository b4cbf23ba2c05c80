/*
 * Builds a two-byte write for the general characteristic: command 0x21 followed by the caller's
 * trans_mode.
 */
package com.ixvanix.bluetooth.command.hrv;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetBioBpDataCommand extends BTCommand {

    public SetBioBpDataCommand(MGPeripheral peripheral, int trans_mode) {
        super(peripheral);

        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        byte command = 0x21;
        // The cast keeps only the low 8 bits, so 257 is sent as 1.
        byte cmdTransModeBP = (byte)trans_mode;
        mValue = new byte[]{command, cmdTransModeBP};
    }

}
