/*
 * Prefixes a caller-supplied payload with a two-byte header, opcode 0x09 then a category byte, and
 * stores it as the value to write to the general service's notification characteristic.
 */
package com.ixvanix.bluetooth.command.notification;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class PhoneNotificationCommand extends BTCommand {
	public PhoneNotificationCommand(MGPeripheral peripheral, byte[] bytes, int category) 
	{
		super(peripheral);

		mServiceUuid 			= UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_NOTIFICATION_BASE;

		byte[] originalBytes = bytes;
		byte[] sendBytes = new byte[originalBytes.length + 2];
		
		sendBytes[0] = (byte)0x09;
		
		// Categories 0 and 1 map to themselves, and any other value, such as 5 or -1, becomes 2.
		switch (category) {
		case 0:
			sendBytes[1] = 0x00;
			break;
		case 1:
			sendBytes[1] = 0x01;
			break;
		default:
			sendBytes[1] = 0x02;
			break;
		}
		
		// The payload follows the header unchanged, so a 3-byte input gives a 5-byte value. A null
		// array throws at the length read above.
		System.arraycopy(originalBytes, 0, sendBytes, 2, originalBytes.length);
		
		mValue = sendBytes;
	}
}
