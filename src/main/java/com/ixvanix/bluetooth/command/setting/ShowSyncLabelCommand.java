/*
 * Builds the fixed two-byte command 0x08 0x01 for the general characteristic; the only argument is
 * the peripheral, so every instance carries the same bytes.
 */
package com.ixvanix.bluetooth.command.setting;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class ShowSyncLabelCommand extends BTCommand {
    public ShowSyncLabelCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        mValue = new byte[]{0x08, (byte)0x01};
    }
}
