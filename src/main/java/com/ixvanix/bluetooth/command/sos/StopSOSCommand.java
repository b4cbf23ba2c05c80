/*
 * Builds a one-byte 0x55 write under the general service, aimed at a characteristic given by a
 * literal UUID instead of a UuidDefinition constant.
 */
package com.ixvanix.bluetooth.command.sos;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.util.UUID;

public class StopSOSCommand extends BTCommand {

    public StopSOSCommand(MGPeripheral peripheral)
    {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UUID.fromString("4D61F025-7877-656C-6C00-477569646572");
        mValue = new byte[] { (byte)0x55 };
    }
}
