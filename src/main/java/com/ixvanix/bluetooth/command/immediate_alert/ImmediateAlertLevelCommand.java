/*
 * Builds a one-byte alert-level write for a fixed service and characteristic, storing the low
 * eight bits of AlertLevel.getValue() in the BTCommand value field.
 */
package com.ixvanix.bluetooth.command.immediate_alert;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.AlertLevel;

import java.util.UUID;

public class ImmediateAlertLevelCommand extends BTCommand {
	public ImmediateAlertLevelCommand(MGPeripheral peripheral, AlertLevel alertlevel) 
	{
		super(peripheral);
		
		// The characteristic UUID below matches LinkLossAlertLevelCommand; only this service UUID
		// differs.
		mServiceUuid 			= UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
		mCharacteristicUuid 	= UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
		mValue = new byte[] {(byte) alertlevel.getValue()};
	}
}
