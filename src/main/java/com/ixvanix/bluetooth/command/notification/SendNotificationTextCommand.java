/*
 * Builds the same layout as the notification-package PhoneNotificationCommand, but with opcode
 * 0x0a: two header bytes and then the payload, written to the general service's notification
 * characteristic.
 */
package com.ixvanix.bluetooth.command.notification;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SendNotificationTextCommand extends BTCommand {

	public SendNotificationTextCommand(MGPeripheral peripheral, byte[] bytes, int category){
		super(peripheral);
		mServiceUuid = UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_NOTIFICATION_BASE;
		
		byte[] originalBytes = bytes;
		byte[] sendBytes = new byte[originalBytes.length + 2];
		
		sendBytes[0] = (byte)0x0a;
		// Only 0, 1 and 2 set the category byte. Any other value leaves it at the array default of
		// 0, so category 7 is sent like category 0.
		switch (category) {
		case 0:
			sendBytes[1] = 0x00;
			break;
		case 1:
			sendBytes[1] = 0x01;
			break;
		case 2:
			sendBytes[1] = 0x02;
			break;
		}
		
		System.arraycopy(originalBytes, 0, sendBytes, 2,originalBytes.length);
		mValue = sendBytes;
	}
}
