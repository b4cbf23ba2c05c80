/*
 * Prepares a one-byte write of 0x55 under the general service, aimed at a characteristic named by
 * a literal UUID string instead of a UuidDefinition constant.
 */
package com.ixvanix.bluetooth.command.sos.old;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.util.UUID;

public class StopSOSCommand extends BTCommand {

    public StopSOSCommand(MGPeripheral peripheral) {
        super(peripheral);

        this.mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        this.mCharacteristicUuid = UUID.fromString("4D61F025-7877-656C-6C00-477569646572");
        this.mValue = new byte[] {(byte) 0x55}; // 0101 0101
    }
}
