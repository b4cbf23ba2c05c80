/*
 * Command aimed at the general characteristic, carrying the single-byte payload 0x3B; it does not
 * parse any reply.
 */
package com.ixvanix.bluetooth.command.gomore.sport;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetGoMoreEnableCommand extends BTCommand {

    boolean hasGoMore;
    private MGPeripheral mperipheral;

    public SetGoMoreEnableCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        mperipheral = peripheral;
        mValue =  new byte[]{0x3B};

    }
}
