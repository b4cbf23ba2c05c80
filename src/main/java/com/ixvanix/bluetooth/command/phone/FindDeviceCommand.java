/*
 * Builds a fixed two-byte command with no parameters for the general service's general
 * characteristic; every instance carries the same value.
 */
package com.ixvanix.bluetooth.command.phone;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class FindDeviceCommand extends BTCommand {
	public FindDeviceCommand(MGPeripheral peripheral) 
	{
		super(peripheral);

		mServiceUuid 			= UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid 	= UuidDefinition.CHARACTERISTIC_GENERAL;

		mValue = new byte[] {(byte)0x08, (byte)0x02};
	}
}
