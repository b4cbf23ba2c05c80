/*
 * Decodes an hourly record of date, energy and steps, then acts on the flag given at construction.
 * It either stores the record through the tracker's database delegate or reports steps and energy
 * as current-hour attributes. The 3-byte date matches the form SetHourlyEnergyDateCommand writes.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.command.feature.AttributeType;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Date;
import java.util.UUID;

public class ReadHourlyEnergyCommand extends BTCommand {

	/**
	 * When true, the record goes to the delegate. When false, it is published through
	 * notifyAttributeRead and nothing is stored.
	 */
	private boolean mSaveToDB;
	
	public ReadHourlyEnergyCommand(MGPeripheral peripheral, boolean saveToDB) {
		super(peripheral);
		
		mServiceUuid = UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid = UUID.fromString("4D61F023-7877-656C-6C00-477569646572");
		mSaveToDB = saveToDB;
	}

	@Override
	protected void didReadCharacteristic(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
	    byte[] rawdata = characteristic.getValue();
	    byte[] d0 = new byte[3];
	    byte[] d1 = new byte[4];
	    byte[] d2 = new byte[4];
	    // Bytes 0-2 are the date, 3-6 the energy and 7-10 the steps, so a reply under 11 bytes
	    // throws ArrayIndexOutOfBoundsException.
	    d0[0] = rawdata[0];
	    d0[1] = rawdata[1];
	    d0[2] = rawdata[2];
	    d1[0] = rawdata[3];
	    d1[1] = rawdata[4];
	    d1[2] = rawdata[5];
	    d1[3] = rawdata[6];
	    d2[0] = rawdata[7];
	    d2[1] = rawdata[8];
	    d2[2] = rawdata[9];
	    d2[3] = rawdata[10];
	    Date date = UtilTime.getDateByRawData(d0);
	    int steps = Util.byteArrayToInt(d2);
	    int enc = Util.byteArrayToInt(d1);
	    // This is the same reduction as the daily record: only the energy above steps is divided
	    // by 3, so 700 with 100 steps becomes 600 / 3 + 100 = 300. Zero or negative energy is left
	    // as read.
	    if (enc > 0) {
	        if (enc > steps) {
	            enc = (enc - steps) / 3 + steps;
	        }
	    }
	    MGActivityTracker at = (MGActivityTracker)this.mPeripheral;
	    if (this.mSaveToDB) {
	    	MGActivityTrackerDBDelegate delegate = at.getDelegate();
	    	if (delegate != null) {
	    		delegate.updateHourlyEnergyRecord(this.mTargetAddress, date, enc, steps);
	    	}
	    }
	    else {
	    	at.notifyAttributeRead(AttributeType.CURRENT_HOUR_STEP, new AttributeValue(steps));
	    	at.notifyAttributeRead(AttributeType.CURRENT_HOUR_ENERGY, new AttributeValue(enc));
	    }
	    
	}

}
