/*
 * Writes to the measurement frequency characteristic in one of two forms: the lone byte 0x18, or
 * 0x17 followed by a 16-bit seconds value.
 */
package com.ixvanix.bluetooth.command.hrm;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.util.UUID;

public class SetHeartRateMeasurementFrequencyCommand extends BTCommand {

	public SetHeartRateMeasurementFrequencyCommand(MGPeripheral peripheral) {
		super(peripheral);
		mServiceUuid = UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid = UUID.fromString("4D61F061-7877-656C-6C00-477569646572");

		mValue = new byte[] { 0x18 };
	}

	public SetHeartRateMeasurementFrequencyCommand(MGPeripheral peripheral, int seconds) {
		super(peripheral);

		mServiceUuid = UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid = UUID.fromString("4D61F061-7877-656C-6C00-477569646572");

		// value as two bytes, high byte first
		mValue = new byte[] { 0x17, (byte) ((seconds >> 8) & 0xff), (byte) (seconds & 0xff) };
	}
}
