/*
 * Builds the same three-byte layout as MissingCallCommand on the same characteristic: a byte
 * chosen by the unread flag, a constant 0x07 instead of 0x02, then the message count.
 */
package com.ixvanix.bluetooth.command.phone;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.util.UUID;

public class UnreadMessageCommand extends BTCommand {

	public UnreadMessageCommand(MGPeripheral peripheral, int numMessages, boolean bUnread) 
	{
		super(peripheral);

		mServiceUuid 			= UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid 	= UUID.fromString("4D61120D-7877-656C-6C00-477569646572");

		byte byte1 = bUnread ? (byte)0x02 : (byte)0x01;
		// The count is truncated to its low byte, so 256 is sent as 0.
		mValue = new byte[] {byte1, (byte)0x07, (byte)numMessages};
	}
}
