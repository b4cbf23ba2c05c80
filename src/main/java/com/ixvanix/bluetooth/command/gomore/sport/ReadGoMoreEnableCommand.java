/*
 * Reads the general characteristic and records whether the device reports the feature. A first
 * byte of 1 means enabled, any other value means disabled, and isDeviceEnableGoMore returns the
 * result.
 */
package com.ixvanix.bluetooth.command.gomore.sport;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class ReadGoMoreEnableCommand extends BTCommand {

    /**
     * This stays false until a read completes, so an earlier query reports disabled.
     */
    private boolean hasGoMore;
    private  MGPeripheral mperipheral;

    public ReadGoMoreEnableCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        mperipheral = peripheral;
    }

    @Override
    protected void didReadCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] res = characteristic.getValue();

        if(res[0]==1) {
            hasGoMore = true;
        }else{
            hasGoMore = false;
        }

    }

    public boolean isDeviceEnableGoMore() {
        return hasGoMore;
    }
}
