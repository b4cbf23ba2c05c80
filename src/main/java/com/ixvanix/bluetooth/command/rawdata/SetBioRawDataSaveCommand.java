/*
 * Builds a two-byte write for the general characteristic: opcode 0x24, the same byte that ends the
 * markers ReadBioRawDataSaveCommand matches, then the low byte of mode. This class handles no
 * notifications.
 */
package com.ixvanix.bluetooth.command.rawdata;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetBioRawDataSaveCommand extends BTCommand {

	public SetBioRawDataSaveCommand(MGPeripheral peripheral, int mode) 
	{
		super(peripheral);
		
		mServiceUuid 			= UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid 	= UuidDefinition.CHARACTERISTIC_GENERAL;
		
		mValue = new byte[] {0x24, (byte)mode};
	}
}
