/*
 * Listens on a fixed service and characteristic and turns one two-byte notification pattern into a
 * smart-key trigger on the owning activity tracker. The constructor assigns no value to write.
 */
package com.ixvanix.bluetooth.command.phone;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;

import java.util.UUID;

public class SmartKeyCommand extends BTCommand {

	public SmartKeyCommand(MGPeripheral mPeripheral) {
		super(mPeripheral);
		
		mServiceUuid = UUID.fromString("D30F18FD-C5A4-4487-97E1-96685ADD0C6F");
		mCharacteristicUuid = UUID.fromString("4D612AFD-7877-656C-6C00-477569646572");
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		byte[] data = characteristic.getValue();
		// Packets shorter than two bytes are ignored before either byte is read.
		if (data == null || data.length < 2) {
			return;
		}
		// Masking with 0xff compares the bytes as unsigned, since Java bytes above 0x7f are
		// negative.
		if ((data[0] & 0xff) == 0xd8 && (data[1] & 0xff) == 0x7f) {
			notifySmartKeyTrigger();
		} 
		else if ((data[0] & 0xff) == 0xda) {
			int percentage = data[1];
		}
	}

	private void notifySmartKeyTrigger() {
		// The peripheral must be an MGActivityTracker; any other MGPeripheral type throws
		// ClassCastException here.
		MGActivityTracker peripheral = (MGActivityTracker)mPeripheral;
		peripheral.notifySmartKeyTrigger();
	}
}
