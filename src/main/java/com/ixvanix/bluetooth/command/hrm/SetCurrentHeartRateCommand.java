/*
 * Prepares a one-byte write of 0x1e to the general characteristic; the class adds no read handling
 * of its own.
 */
package com.ixvanix.bluetooth.command.hrm;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetCurrentHeartRateCommand extends BTCommand {

	public SetCurrentHeartRateCommand(MGPeripheral peripheral) {
		super(peripheral);

		mServiceUuid = UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

		mValue = new byte[] { (byte) 0x1e };
	}

}
