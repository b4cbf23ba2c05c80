/*
 * Reads one characteristic and turns its value into a Date, which callers fetch afterwards through
 * getEarliestDate. A two-byte reply of 0x00, 0x21 is kept apart from normal date bytes and yields
 * a fixed Date instead of a decoded one.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Date;
import java.util.UUID;

public class EarliestDateCommand extends BTCommand {

	/**
	 * Stays null until didReadCharacteristic has run, so getEarliestDate returns null before a
	 * read completes.
	 */
	private Date earliestDate;
	
	public EarliestDateCommand(MGPeripheral peripheral) {
		super(peripheral);

		mServiceUuid = UUID.fromString("d30f18a1-c5a4-4487-97e1-96685add0c6f");
		mCharacteristicUuid = UUID.fromString("4D61F010-7877-656C-6C00-477569646572");
		
	}
	
	@Override
	protected void didReadCharacteristic(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		if (hasHugeData(characteristic.getValue())) {
			earliestDate = new Date(21);
		}
		else {
			earliestDate = UtilTime.getDateByRawData(characteristic.getValue());
		}
	}
	
	public Date getEarliestDate() {
		return this.earliestDate;
	}
	
	///////////////////
	// Private Method
	///////////////////
	
	private boolean hasHugeData(byte[] data) {
	    return (data.length == 2 && data[0] == 0 && data[1] == 0x21);
	}
}
