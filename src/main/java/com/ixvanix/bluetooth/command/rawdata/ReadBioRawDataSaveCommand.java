/*
 * Requests stored bio raw data for a date and mode, then relays the device's notifications to the
 * tracker's database delegate as strings. The write is an opcode, four date bytes and a mode byte.
 * A start marker sends Start. A stop marker sends the requested date, then Stop, and calls
 * setSlowDown and turns off battery level notification. Any other packet is read as up to five
 * little-endian ints sent as a comma-joined list.
 */
package com.ixvanix.bluetooth.command.rawdata;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilTime;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Date;

public class ReadBioRawDataSaveCommand extends BTCommand {
	/**
	 * This is kept so the stop marker can report the requested date back to the delegate.
	 */
	public Date mDate;

	public ReadBioRawDataSaveCommand(MGPeripheral peripheral,Date date, int mode) 
	{
		super(peripheral);
		// The cast requires an MGActivityTracker; the stop handling calls tracker-only methods
		// through this field.
		mperipheral=(MGActivityTracker)peripheral;
		
		mServiceUuid 			= UuidDefinition.SERVICE_GENERAL;
		mCharacteristicUuid 	= UuidDefinition.CHARACTERISTIC_GENERAL;
		
		this.mDate = date;
		
		setValue(date, mode);
	}
	
	private void setValue(Date date, int mode) {
		// Indices 0 to 3 of the UtilTime result fill value positions 1 to 4.
		byte[] dateInByte = UtilTime.getRawDateData(date, 4);
		mValue = new byte[6];
		mValue[0] = 0x2b;
		
		mValue[1] = dateInByte[0];
		mValue[2] = dateInByte[1];
		mValue[3] = dateInByte[2];
		mValue[4] = dateInByte[3];
		// Only the low byte of mode is sent.
		mValue[5] = (byte)mode;
	}
	public MGActivityTracker mperipheral;
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

		byte[] data = characteristic.getValue();

		// Markers are matched on the hex string of the whole packet and return early, so an exact
		// marker is never parsed as samples.
		if (Util.byteArrayToHexString(data).equals("FEDC24")) {
			sendMassage("Start");
			return;
		}

		if (Util.byteArrayToHexString(data).equals("EDCB24")) {
			// The date is sent before Stop, so the delegate receives it first.
			sendDate(mDate);
			sendMassage("Stop");
			mperipheral.setSlowDown();
			mperipheral.setBatteryLevelNotification(false);
			return;
		}

		// The five slots cap a packet at five samples, so bytes past the twentieth are ignored and
		// unfilled slots stay 0.
		String[] strings = new String[5];
		byte[] b = null;
		int[] i = new int[5];
		int c = 0;


		// The loop runs only while a full sample fits, so a 10-byte packet yields two ints and its
		// last two bytes are dropped.
		int start = 0;
		int length = data.length;
		int end = start + 4;

		// each sample is a little-endian 4-byte int
		while (end <= length && c < i.length) {

			b = new byte[4];
			System.arraycopy(data, start, b, 0, b.length);               

			strings[c] = Util.byteArrayToHexString(b);
			i[c] = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();

			start = end;
			end = start + 4;
			c++;
		}

		// For example, samples 1 and -2 give "[1, -2, 0, 0, 0]".
		sendRawData(Arrays.toString(i));
	}

	private void sendRawData(String s) {

		// This strips the brackets and removes every space, so "[1, -2, 0, 0, 0]" becomes
		// "1,-2,0,0,0".
		s = s.substring(1, s.length() - 1);

		String[] paragraphs = {};
		paragraphs = s.split(" ");
		s = "";
		for (int x = 0; x < paragraphs.length; x++) {
			s = s + paragraphs[x];
		}

		sendData(s);
	}



	private void sendDate(Date date) {
		// The date is sent as epoch milliseconds from Date.getTime.
		sendData(String.valueOf(date.getTime()));
	}

	private void sendMassage(String s) {
		sendData(s);
	}

	private void sendData(String data) {
		
		// With no delegate the string is dropped.
		MGActivityTrackerDBDelegate delegate = ((MGActivityTracker)mPeripheral).getDelegate();
		if (delegate != null) {

			delegate.updateRawDataRecord(data);
		}
	}
}
