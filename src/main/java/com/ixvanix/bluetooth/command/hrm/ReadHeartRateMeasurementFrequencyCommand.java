/*
 * Writes the single byte 0x17 to the measurement frequency characteristic and parses the first two
 * bytes of the reply.
 */
package com.ixvanix.bluetooth.command.hrm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.util.UUID;

public class ReadHeartRateMeasurementFrequencyCommand extends BTCommand {

	public ReadHeartRateMeasurementFrequencyCommand(MGPeripheral peripheral) {
		super(peripheral);
		mServiceUuid = UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid = UUID.fromString("4D61F061-7877-656C-6C00-477569646572");

		mValue = new byte[] { 0x17 };
	}

	@Override
	protected void didReadCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		byte[] temp = characteristic.getValue();
		// The reply must be at least two bytes long. Byte 0 is taken as the command id and byte 1
		// as the frequency, both kept as signed bytes, so values above 127 read as negative.
		byte commandId = temp[0];

		byte hrmFrequency = temp[1];

		MGActivityTracker peripheral = (MGActivityTracker) mPeripheral;
		peripheral.getDelegate();
	}
}
