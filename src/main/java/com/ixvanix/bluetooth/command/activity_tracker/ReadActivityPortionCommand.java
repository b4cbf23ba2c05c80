/*
 * Decodes a general-characteristic reply into a date and three durations, converts each duration
 * to a whole percentage of a day, and hands all four to the tracker's database delegate. The
 * peripheral must be an MGActivityTracker, or the cast in didReadCharacteristic throws
 * ClassCastException.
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

public class ReadActivityPortionCommand extends BTCommand {

	public ReadActivityPortionCommand(MGPeripheral peripheral) {
		super(peripheral);
		
		mServiceUuid = UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
	}

	@Override
	protected void didReadCharacteristic(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
	    byte[] rawdata = characteristic.getValue();
	    
	    // Byte 0 is skipped. Bytes 1-2 are the date, and bytes 3-6, 7-10 and 11-14 are the three
	    // counts, so a reply shorter than 15 bytes throws ArrayIndexOutOfBoundsException.
	    byte[] d0 = new byte[2];
	    byte[] d1 = new byte[4];
	    byte[] d2 = new byte[4];
	    byte[] d3 = new byte[4];
	    d0[0] = rawdata[1];
	    d0[1] = rawdata[2];
	    Date date = UtilTime.getDateByRawData(d0);
	    
	    // percentages of a day (86400 seconds)
	    d1[0] = rawdata[3];
	    d1[1] = rawdata[4];
	    d1[2] = rawdata[5];
	    d1[3] = rawdata[6];
	    // Integer division truncates, so 43200 gives 4320000 / 86400 = 50, and 863 gives 0.
	    int actG = Util.byteArrayToInt(d1) * 100 / 86400;
	    d2[0] = rawdata[7];
	    d2[1] = rawdata[8];
	    d2[2] = rawdata[9];
	    d2[3] = rawdata[10];
	    int actSB = Util.byteArrayToInt(d2) * 100 / 86400;
	    d3[0] = rawdata[11];
	    d3[1] = rawdata[12];
	    d3[2] = rawdata[13];
	    d3[3] = rawdata[14];
	    int actM = Util.byteArrayToInt(d3) * 100 / 86400;
	    
	    MGActivityTracker at = (MGActivityTracker)this.mPeripheral;
	    MGActivityTrackerDBDelegate delegate = at.getDelegate();
	    // With no delegate, the decoded values are dropped.
	    if (delegate != null) {
	    	delegate.updateActivityPortion(this.mTargetAddress, actG, actSB, actM, date);
	    }
	    
	}

}
