/*
 * Reads one slot of heart rate data from a dedicated characteristic and hands the values to the
 * tracker's database delegate. The values are keyed by the device address and the slot's start
 * time. SetHeartRateDateCommand writes a date and slot byte to this same characteristic.
 */
package com.ixvanix.bluetooth.command.hrm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.activitytracker.MinuteRecordConstant;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class ReadHeartRateCommand extends BTCommand {

	private int mSlotIndex;

	// start of the slot this read covers
	private Date mDate;

	public ReadHeartRateCommand(MGPeripheral peripheral, Date date, int index) {
		super(peripheral);

		mServiceUuid = UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid = UUID.fromString("4D61F028-7877-656C-6C00-477569646572");

		mSlotIndex = index;

		// The slot start is the top of the given date's hour plus index times SLOT_SIZE minutes,
		// so index 2 lands 2 × SLOT_SIZE minutes after the hour. Calendar carries any overflow
		// into the next hour.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(UtilTime.getBeginningOfAnHour(date));
		calendar.add(Calendar.MINUTE, mSlotIndex * MinuteRecordConstant.SLOT_SIZE);
		mDate = calendar.getTime();
	}

	@Override
	protected void didReadCharacteristic(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		byte[] temp = characteristic.getValue();

		// Produces one int per reply byte, in the same order, each converted by Util.byteToInt.
		int[] result = new int[temp.length];

		for (int i = 0; i < temp.length; i++) {
			result[i] = Util.byteToInt(temp[i]);
		}

		// store to db
		MGActivityTracker peripheral = (MGActivityTracker) mPeripheral;
		MGActivityTrackerDBDelegate delegate = peripheral.getDelegate();
		// With no delegate registered, the values read are discarded.
		if (delegate != null) {
			delegate.updateHeartRateRecord(
					mTargetAddress,
					mDate, result);
		}
	}
}
