/*
 * Decodes a daily record of date, energy and steps, reduces the part of the energy that exceeds
 * the step count, and passes the result to the tracker's database delegate.
 * SetDailyEnergyDateCommand writes a date in the same 2-byte form that this reply starts with.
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

public class ReadDailyEnergyCommand extends BTCommand {

	public ReadDailyEnergyCommand(MGPeripheral peripheral) {
		super(peripheral);

		mServiceUuid = UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid = UUID.fromString("4D61F021-7877-656C-6C00-477569646572");
		
	}

	@Override
	protected void didReadCharacteristic(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		byte[] rawdata = characteristic.getValue();
	      
	    byte[] d0 = new byte[2];
	    byte[] d1 = new byte[4];
	    byte[] d2 = new byte[4];
	  
	    // Bytes 0-1 are the date, 2-5 the energy and 6-9 the steps, so a reply of fewer than 10
	    // bytes throws ArrayIndexOutOfBoundsException.
	    d0[0] = rawdata[0];
	    d0[1] = rawdata[1];
	    d1[0] = rawdata[2];
	    d1[1] = rawdata[3];
	    d1[2] = rawdata[4];
	    d1[3] = rawdata[5];
	    d2[0] = rawdata[6];
	    d2[1] = rawdata[7];
	    d2[2] = rawdata[8];
	    d2[3] = rawdata[9];
	  
	    Date date = UtilTime.getDateByRawData(d0);
	    int steps = Util.byteArrayToInt(d2);
	    int enc = Util.byteArrayToInt(d1);
	    // Only the part above steps is divided by 3, so 400 with 100 steps gives 200. A value not
	    // above steps is stored as read.
	    if (enc > 0 && enc > steps) {
	    	// Integer division truncates, so 401 with 100 steps gives 301 / 3 + 100 = 200.
	    	enc = (enc - steps) / 3 + steps;
	    }
	    // The cast requires the peripheral to be an MGActivityTracker, and without a delegate
	    // nothing is stored.
	    MGActivityTracker at = (MGActivityTracker)this.mPeripheral;
	    MGActivityTrackerDBDelegate delegate = at.getDelegate();
	    if (delegate != null) {
	    	delegate.updateDailyEnergyRecord(this.mTargetAddress, date, enc, steps);
	    }
	    
	}

}
