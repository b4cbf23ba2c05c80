/*
 * Builds the two-byte write 0x1a plus a mode flag. turnOn and turnOff set that flag in the
 * existing array and return the command for chaining.
 */
package com.ixvanix.bluetooth.command.hrm;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetHrmScreenModeCommand extends BTCommand {

	/**
	 * The only two values placed in the second payload byte.
	 */
	public static final byte OFF = (byte) 0x0;
	public static final byte ON = (byte) 0x1;

	public SetHrmScreenModeCommand(MGPeripheral peripheral) {
		super(peripheral);

		mServiceUuid = UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

		// default off
		mValue = new byte[] { 0x1a, OFF };
	}

	public SetHrmScreenModeCommand turnOff() {
		mValue[1] = OFF;
		return this;
	}

	public SetHrmScreenModeCommand turnOn() {
		mValue[1] = ON;
		return this;
	}
}
