/*
 * Reads the current heart rate from the general characteristic and reports it to the tracker as a
 * CURRENT_HEART_RATE attribute.
 */
package com.ixvanix.bluetooth.command.hrm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.command.feature.AttributeType;
import com.ixvanix.bluetooth.util.UtilLog;

public class ReadCurrentHeartRateCommand extends BTCommand {

	public ReadCurrentHeartRateCommand(MGPeripheral peripheral) {
		super(peripheral);
		mServiceUuid = UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
	}

	@Override
	protected void didReadCharacteristic(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		byte[] temp = characteristic.getValue();

		// Only the first byte is used, masked to unsigned so 0xB4 reads as 180 rather than -76.
		// The peripheral must be an MGActivityTracker or the cast below throws.
		int currentHR = temp[0] & 0x00ff;
		UtilLog.d("Current Heart Rate: " + currentHR);
		((MGActivityTracker) mPeripheral).notifyAttributeRead(
				AttributeType.CURRENT_HEART_RATE, new AttributeValue(currentHR));
	}
}
