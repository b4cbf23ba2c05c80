/*
 * Builds a three-byte write for the general characteristic: command 0x20, then trans_mode, then
 * trans_hz.
 */
package com.ixvanix.bluetooth.command.hrv;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetBioHrvDataCommand extends BTCommand {

    public SetBioHrvDataCommand(MGPeripheral peripheral, int trans_mode, int trans_hz) {
        super(peripheral);

        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        byte command = 0x20;
        // Each byte cast keeps only the low 8 bits, so values above 255 wrap; for example, 256 is
        // sent as 0.
        byte cmdTransModeHRV = (byte)trans_mode;
        byte cmdTransHzHRV = (byte)trans_hz;

        mValue = new byte[]{command, cmdTransModeHRV, cmdTransHzHRV};
    }

}
