/*
 * Builds the fixed two-byte command 0x64 0x01 on the general service and characteristic; the only
 * argument is the peripheral, so every instance sends the same bytes.
 */
package com.ixvanix.bluetooth.command.setting;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class ResetDeviceSystemCommand extends BTCommand {
    public ResetDeviceSystemCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        mValue = new byte[]{(byte)0x64, (byte)0x01};
    }
}
