/*
 * Builds the one-byte command 0x31 on the general service.
 */
package com.ixvanix.bluetooth.command.setting;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.util.UUID;

public class DisableDisconnectTimerCommand extends BTCommand {
    public DisableDisconnectTimerCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        // Targets a characteristic parsed from a fixed UUID string instead of the general one;
        // ResetDeviceCommand writes to the same one.
        mCharacteristicUuid = UUID.fromString("4D61F025-7877-656C-6C00-477569646572");
        mValue = new byte[]{(byte)0x31};
    }
}
