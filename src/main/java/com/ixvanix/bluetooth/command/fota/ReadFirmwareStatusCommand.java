/*
 * Reads the firmware update status from the device's general characteristic and passes the first
 * byte of the reply to two places: the activity tracker's database delegate, which records it, and
 * the updater listener, which gets it as a FirmwareStatus value.
 */
package com.ixvanix.bluetooth.command.fota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.dfu.mtk.DeviceUpdaterListener;
import com.ixvanix.bluetooth.dfu.mtk.FirmwareStatus;

public class ReadFirmwareStatusCommand extends BTCommand {
    DeviceUpdaterListener deviceUpdaterListener;

    public ReadFirmwareStatusCommand(MGPeripheral peripheral, DeviceUpdaterListener deviceUpdaterListener) {
        super(peripheral);
        this.deviceUpdaterListener = deviceUpdaterListener;
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
    }

    @Override
    protected void didReadCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only the first byte of the value read is used, so the reply must hold at least one byte.
        byte status2 = characteristic.getValue()[0];
        // The cast needs the peripheral to be an MGActivityTracker.
        MGActivityTrackerDBDelegate trackerDelegate = ((MGActivityTracker) mPeripheral).getDelegate();
        if (trackerDelegate != null) {
            trackerDelegate.updateFotaStatusRecord(status2);
            // The raw byte is used as the ordinal of FirmwareStatus, so it must be within the
            // enum's range. The listener is told only when a delegate exists.
            deviceUpdaterListener.onUpdaterStatus(FirmwareStatus.values()[status2]);
        }
    }
}
