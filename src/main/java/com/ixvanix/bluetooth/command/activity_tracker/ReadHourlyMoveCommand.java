/*
 * Decodes an hour's date followed by four one-byte values and stores each value as a quarter-hour
 * move record through the tracker's database delegate.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Date;
import java.util.UUID;

public class ReadHourlyMoveCommand extends BTCommand {

	public ReadHourlyMoveCommand(MGPeripheral peripheral) {
		super(peripheral);
		
		mServiceUuid = UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid = UUID.fromString("4D61F027-7877-656C-6C00-477569646572");
	}

	@Override
	protected void didReadCharacteristic(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
	    byte[] rawdata = characteristic.getValue();
	    byte[] d0 = new byte[3];
	    byte[] d1 = new byte[4];
	    // Bytes 0-2 are the date and bytes 3-6 the four quarter values, so at least 7 bytes are
	    // needed or indexing throws.
	    d0[0] = rawdata[0];
	    d0[1] = rawdata[1];
	    d0[2] = rawdata[2];
	    d1[0] = rawdata[3];
	    d1[1] = rawdata[4];
	    d1[2] = rawdata[5];
	    d1[3] = rawdata[6];
	    
	    Date date = UtilTime.getDateByRawData(d0);
	    MGActivityTracker at = (MGActivityTracker)this.mPeripheral;
	    // Entry i is dated i * 15 minutes after the decoded date, so the four entries fall at
	    // offsets of 0, 15, 30 and 45 minutes.
	    for (int i=0; i<d1.length; i++) {
	    	int m = Util.byteToInt(d1[i]);
	    	// The delegate is looked up on every pass, and when it is null each value is skipped.
	    	MGActivityTrackerDBDelegate delegate = at.getDelegate();
	    	if (delegate != null) {
	    		delegate.update15MinutesBasedMoveRecord(this.mTargetAddress, UtilTime.addMinutes(date, i * 15), m);
	    	}
	    }
	    
	}

}
