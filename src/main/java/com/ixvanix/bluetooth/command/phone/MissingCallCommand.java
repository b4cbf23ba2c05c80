/*
 * Builds a three-byte write for a fixed characteristic under the general service: a byte chosen by
 * the answered flag, a constant 0x02, then the call count.
 */
package com.ixvanix.bluetooth.command.phone;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.util.UUID;

public class MissingCallCommand extends BTCommand {

	public MissingCallCommand(MGPeripheral peripheral, int numMissings, boolean bAnswered) 
	{
		super(peripheral);

		mServiceUuid 			= UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid 	= UUID.fromString("4D61120D-7877-656C-6C00-477569646572");

		byte cmdByte = bAnswered ? (byte)0x02 : (byte)0x01;
		// The count is cast to a byte, so only 0 to 255 survive intact; 300 is sent as 44.
		mValue = new byte[] {cmdByte, (byte)0x02, (byte)numMissings};
	}
}
