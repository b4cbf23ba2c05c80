/*
 * Command carrying the two-byte payload of 0x23 followed by a page number, aimed at the general
 * characteristic.
 */
package com.ixvanix.bluetooth.command.gomore.sport;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetGoMoreHeaderCommand extends BTCommand {

    public SetGoMoreHeaderCommand(MGPeripheral peripheral, int page) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        // Only the low eight bits of page survive the byte cast, so 256 is sent as 0.
        mValue = new byte[]{0x23, (byte) page};
    }
}
