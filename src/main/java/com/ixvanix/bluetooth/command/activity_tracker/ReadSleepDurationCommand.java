/*
 * Decodes a sleep session's start and end times from one reply and, if they pass a sanity check,
 * stores them with a session date through the tracker's database delegate. Replies that fail the
 * check are only logged.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.UtilLog;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class ReadSleepDurationCommand extends BTCommand {

	public ReadSleepDurationCommand(MGPeripheral peripheral) {
		super(peripheral);

		mServiceUuid = UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid = UUID.fromString("4D61F061-7877-656C-6C00-477569646572");
		
	}

	@Override
	protected void didReadCharacteristic(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		byte[] rawdata = characteristic.getValue();
	    // The session date uses bytes 0-1, which are also the first half of the start-time bytes
	    // 0-3. The end time is bytes 4-7, so the reply needs at least 8 bytes.
	    byte[] d0 = { rawdata[0], rawdata[1] };
	    byte[] d1 = { rawdata[0], rawdata[1], rawdata[2], rawdata[3] };
	    byte[] d2 = { rawdata[4], rawdata[5], rawdata[6], rawdata[7] };
	  
	    Date sessdate = UtilTime.getDateByRawData(d0);
	    Date sleepStart = UtilTime.getDateByRawData(d1);
	    Date sleepEnd = UtilTime.getDateByRawData(d2);
	    
	    // Calendar.set changes only the year, month and day, so the threshold keeps the current
	    // time of day.
	    Calendar thres = Calendar.getInstance();
	    thres.set(2015, 1, 1);
	    if (sleepStart.before(thres.getTime()) || sleepStart.after(sleepEnd)) {
	        UtilLog.d("[Bear] SleepDuration is invalidate");
	    }
	    else {
	    	MGActivityTracker at = (MGActivityTracker)this.mPeripheral;
	    	MGActivityTrackerDBDelegate delegate = at.getDelegate();
		    // rawdata[0] is a signed byte, so only values 1 to 127 lead to a stored record.
		    if (delegate != null && rawdata[0] > 0) {
		    	delegate.updateSleepLogRecord(this.mTargetAddress, sessdate, sleepStart, sleepEnd);
		    }
	    }
		
	}

}
