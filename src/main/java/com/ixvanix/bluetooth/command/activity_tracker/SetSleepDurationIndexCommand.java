/*
 * Writes a fixed 0x14 byte followed by a sleep-duration index to a general-service characteristic
 * named by a literal UUID.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.UtilLog;

import java.util.UUID;

public class SetSleepDurationIndexCommand extends BTCommand {

  public static final int INDEX_LEN = 2;

  public SetSleepDurationIndexCommand(MGPeripheral peripheral, int index) {
    super(peripheral);

    mServiceUuid = UuidDefinition.SERVICE_GENERAL;
    mCharacteristicUuid = UUID.fromString("4D61F061-7877-656C-6C00-477569646572");

    UtilLog.d(String.format("SetSleepDurationIndexCommand: %x", (byte) index));
    // The cast keeps only the low eight bits, so an index of 300 is sent as 0x2C.
    mValue = new byte[]{(byte) 0x14, (byte) index};
  }
}
