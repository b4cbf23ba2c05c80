/*
 * Builds a one-byte write to the device's general characteristic.
 */
package com.ixvanix.bluetooth.command.fota;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetFirmwareStatusCommand extends BTCommand {

    /**
     * @param peripheral: BLE peripheral
     */
    public SetFirmwareStatusCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        // The message is the single fixed byte 0x36 with no arguments.
        mValue = new byte[]{0x36};
    }
}
