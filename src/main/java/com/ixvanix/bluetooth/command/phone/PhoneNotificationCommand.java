/*
 * Packs a caller name into a fixed 20-byte value: two header bytes, a length byte, then the name
 * bytes. A null or empty name puts 0xff where the length would go.
 */
package com.ixvanix.bluetooth.command.phone;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.nio.ByteBuffer;
import java.util.UUID;

public class PhoneNotificationCommand extends BTCommand {

	public PhoneNotificationCommand(MGPeripheral peripheral, String caller) 
	{
		super(peripheral);
		
		mServiceUuid 			= UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid 	= UUID.fromString("4D61120D-7877-656C-6C00-477569646572");
		
		ByteBuffer byteArray = ByteBuffer.allocate(20);
		byteArray.put(new byte[]{(byte)0x02, (byte)0x01});
		if (caller == null || caller.isEmpty()) {
			byteArray.put((byte)0xff);
		}
		else {
			// getBytes uses the platform default charset, so the length counts encoded bytes, not
			// characters.
			byte[] name = caller.getBytes();
			int nameLength = Math.min(name.length, byteArray.remaining() - 1);
			byteArray.put((byte)nameLength);
			// More than 17 encoded bytes are cut to fit the buffer.
			byteArray.put(name, 0, nameLength);
		}
		// array() returns the whole backing array, so the value is always 20 bytes, with unused
		// tail bytes left at zero.
		mValue = byteArray.array();
	}
}
