/*
 * Writes the fixed bytes 0x09, 0x05 to a general-service characteristic given by a literal UUID;
 * it takes no parameters and handles no reply.
 */
package com.ixvanix.bluetooth.command.ancs;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.util.UUID;

public class DisableAncsCommand extends BTCommand {

  public DisableAncsCommand(MGPeripheral peripheral) {
    super(peripheral);

    mServiceUuid = UuidDefinition.SERVICE_GENERAL;
    mCharacteristicUuid = UUID.fromString("4D61F061-7877-656C-6C00-477569646572");
    mValue = new byte[]{(byte) 0x09, (byte) 0x05};
  }
}
