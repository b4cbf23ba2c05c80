/*
 * Builds the one-byte command 0xAA for the characteristic given by a fixed UUID string, not the
 * general one; DisableDisconnectTimerCommand targets the same one.
 */
package com.ixvanix.bluetooth.command.setting;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.util.UUID;

public class ResetDeviceCommand extends BTCommand {
    public ResetDeviceCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UUID.fromString("4D61F025-7877-656C-6C00-477569646572");
        mValue = new byte[]{(byte)0xAA};
    }
}
