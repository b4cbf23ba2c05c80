/*
 * Prepares a 5-byte write to the minute-base characteristic that the minute-base read commands
 * also use. The payload is the date in UtilTime's 3-byte form, one byte picked from
 * MinuteRecordConstant.slots, and a fixed final byte.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MinuteRecordConstant;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Date;

public class SetMinutesBaseMoveDateCommand extends BTCommand {

	public SetMinutesBaseMoveDateCommand(MGPeripheral peripheral, Date date, int slotIndex) {
		super(peripheral);
		
		mServiceUuid = UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_MINUTE_BASE;
		
		setValue(date, slotIndex);
	}

	private void setValue(Date date, int slotIndex) {
		byte[] d0 = UtilTime.getRawDateData(date, 3);
		
		mValue = new byte[5];
	    mValue[0] = d0[0];
	    mValue[1] = d0[1];
	    mValue[2] = d0[2];
	    // slotIndex must be a valid index into slots, or this line throws
	    // ArrayIndexOutOfBoundsException.
	    mValue[3] = MinuteRecordConstant.slots[slotIndex];
	    mValue[4] = 0x01;
	}

}
