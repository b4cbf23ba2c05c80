/*
 * Command aimed at the general service and characteristic, carrying the single-byte payload 0x50;
 * it does not handle any reply itself.
 */
package com.ixvanix.bluetooth.command.gomore.sport;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class GoMoreDeleteCommand extends BTCommand {


    public GoMoreDeleteCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        mValue = new byte[]{0x50};

    }
}
