/*
 * Prepares a write whose whole payload is the given date in UtilTime's 2-byte form, with no
 * leading byte. This is the same form as the date that ReadDailyEnergyCommand decodes at the start
 * of its reply.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Date;
import java.util.UUID;

public class SetDailyEnergyDateCommand extends BTCommand {

	public SetDailyEnergyDateCommand(MGPeripheral peripheral, Date date) {
		super(peripheral);

		mServiceUuid = UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid = UUID.fromString("4D61F020-7877-656C-6C00-477569646572");
		
		mValue = UtilTime.getRawDateData(date, 2);
	}

}
