/*
 * Builds a write payload for the general characteristic that ReadActivityPortionCommand reads. The
 * payload is a fixed leading byte followed by the date in UtilTime's 2-byte form.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Date;

public class SetActivityPortionCommand extends BTCommand {

	public SetActivityPortionCommand(MGPeripheral peripheral, Date date) {
		super(peripheral);

		mServiceUuid = UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
		
		mValue = UtilTime.getRawDateData(date, 2);
		setValue(date);
	}

	/**
	 * Replaces mValue with three bytes: 0x35, then date bytes 0 and 1.
	 */
	private void setValue(Date date) {
		byte[] d0 = UtilTime.getRawDateData(date, 2);
		
		mValue = new byte[3]; 
		mValue[0] = 0x35;
	    mValue[1] = d0[0];
	    mValue[2] = d0[1];
	}
}
