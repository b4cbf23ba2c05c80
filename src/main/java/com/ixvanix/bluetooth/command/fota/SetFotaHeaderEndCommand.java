/*
 * Builds the two-byte write that closes the firmware header on the firmware update characteristic:
 * 0x2e followed by the type.
 */
package com.ixvanix.bluetooth.command.fota;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetFotaHeaderEndCommand extends BTCommand {
    public SetFotaHeaderEndCommand(MGPeripheral peripheral, int type) {
        super(peripheral);

        mServiceUuid = UuidDefinition.SERVICE_FIRMWARE_UPDATE;
        mCharacteristicUuid = UuidDefinition.HARACTERISTIC_FIRMWARE_UPDATE;

        // code
        mValue = new byte[2];
        mValue[0] = 0x2e;

        // additional data
        mValue[1] = (byte) type;
    }
}
