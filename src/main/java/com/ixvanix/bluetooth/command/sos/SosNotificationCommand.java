/*
 * Handles change notifications on the SOS characteristic of the SOS service by passing the
 * command's target address to the activity tracker's database delegate. The constructor only
 * selects the service and characteristic.
 */
package com.ixvanix.bluetooth.command.sos;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SosNotificationCommand extends BTCommand {

    public SosNotificationCommand(MGPeripheral peripheral) {
        super(peripheral);

        this.mServiceUuid = UuidDefinition.SERVICE_SOS;
        this.mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_SOS;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The cast assumes the peripheral is an MGActivityTracker; any other peripheral type
        // throws ClassCastException here.
        MGActivityTracker at = (MGActivityTracker) mPeripheral;
        MGActivityTrackerDBDelegate delegate = at.getDelegate();
        if (delegate != null) {
            delegate.updateSos(mTargetAddress);
        }
    }
}
