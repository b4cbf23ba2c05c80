/*
 * Reads one slot of per-minute move values from the minute-base characteristic and stores them,
 * dated to that slot's start, through the tracker's database delegate. The slot start is fixed
 * when the command is built and is not taken from the reply.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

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

public class ReadMinutesBaseMoveCommand extends BTCommand {

	/**
	 * This is the start of the slot: the hour containing the given date plus slotIndex * SLOT_SIZE
	 * minutes. For 10:37 and slot 2, it is 10:00 plus 2 * SLOT_SIZE minutes.
	 */
	private Date mDate;
	private int mSlotIndex;
	
	public ReadMinutesBaseMoveCommand(MGPeripheral peripheral, Date date, int slotIndex) {
		super(peripheral);
		
		mServiceUuid = UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_MINUTE_BASE;
		
		mSlotIndex = slotIndex;
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(UtilTime.getBeginningOfAnHour(date));
		cal.add(Calendar.MINUTE, mSlotIndex * MinuteRecordConstant.SLOT_SIZE);
		mDate = cal.getTime();
	}

	@Override
	protected void didReadCharacteristic(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
	    byte[] ret = characteristic.getValue();
	    // There is one entry per reply byte, so an empty reply yields an empty array. The array is
	    // passed to the delegate together with mDate.
	    int[] moveArray = new int[ret.length];
	    for (int i=0; i<ret.length; i++) {
	        int act = Util.byteToInt(ret[i]);
	        moveArray[i] = act;
	    }
	    
	    MGActivityTracker ta = (MGActivityTracker)this.mPeripheral;
		MGActivityTrackerDBDelegate delegate = ta.getDelegate();
		if (delegate != null) {
    		delegate.updateMinutesBaseMoveRecord(this.mTargetAddress, this.mDate, moveArray);
		}
	    
	}

}
