/*
 * Command carrying the three-byte payload of 0x52, a page number and a header index, aimed at the
 * general characteristic.
 */
package com.ixvanix.bluetooth.command.gomore.sport;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetGoMoreHeaderForDataCommand extends BTCommand {

    public SetGoMoreHeaderForDataCommand(MGPeripheral peripheral, int page,int mHeaderIndex) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        // Both page and mHeaderIndex are cut to their low eight bits by the casts, so 300 becomes
        // 44.
        mValue = new byte[]{0x52, (byte) page, (byte) mHeaderIndex};
    }
}
