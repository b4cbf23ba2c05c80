/*
 * Writes a five-byte value to the heart rate record characteristic that selects a date and slot;
 * ReadHeartRateCommand reads the same characteristic.
 */
package com.ixvanix.bluetooth.command.hrm;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MinuteRecordConstant;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Date;
import java.util.UUID;

public class SetHeartRateDateCommand extends BTCommand {

	public SetHeartRateDateCommand(MGPeripheral peripheral, Date date, int slot) {
		super(peripheral);

		mServiceUuid = UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid = UUID.fromString("4D61F028-7877-656C-6C00-477569646572");

		setValue(date, slot);
	}

	private void setValue(Date date, int slot) {
		// Only the first three raw date bytes are used, followed by the slot's byte from
		// MinuteRecordConstant.slots and a fixed trailing 4. slot must be a valid index into
		// slots, or the array access throws.
		byte[] common = UtilTime.getRawDateData(date, 3);

		int offset = 0;

		mValue = new byte[5];
		mValue[offset++] = common[0];

		mValue[offset++] = common[1];

		mValue[offset++] = common[2];

		mValue[offset++] = MinuteRecordConstant.slots[slot];

		mValue[offset++] = 4;
	}
}
