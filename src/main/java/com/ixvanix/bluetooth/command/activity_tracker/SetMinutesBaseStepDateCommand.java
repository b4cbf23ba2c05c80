/*
 * Packs a date and a slot index into a five-byte value for the general service's minute-base
 * characteristic when the command is built.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MinuteRecordConstant;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Date;

public class SetMinutesBaseStepDateCommand extends BTCommand {

  public SetMinutesBaseStepDateCommand(MGPeripheral peripheral, Date date, int index) {
    super(peripheral);

    mServiceUuid = UuidDefinition.SERVICE_GENERAL;
    mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_MINUTE_BASE;

    setValue(date, index);
  }

  private void setValue(Date date, int index) {
    // Only the first three returned bytes are copied, so the encoding must yield at least three.
    byte[] rawDateData = UtilTime.getRawDateData(date, 3);
    mValue = new byte[5];
    mValue[0] = rawDateData[0];
    mValue[1] = rawDateData[1];
    mValue[2] = rawDateData[2];
    // index selects from MinuteRecordConstant.slots and must lie within that array, or
    // construction throws ArrayIndexOutOfBoundsException.
    mValue[3] = MinuteRecordConstant.slots[index];
    mValue[4] = 0;
  }
}
