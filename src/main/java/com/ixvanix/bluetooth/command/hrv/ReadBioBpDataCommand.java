/*
 * Handles a read of the general characteristic by splitting the reply into three 4-byte integers
 * named SYS, DIA and HR plus a 5-byte timestamp. It then passes them, with the target address, to
 * the tracker's database delegate.
 */
package com.ixvanix.bluetooth.command.hrv;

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

public class ReadBioBpDataCommand extends BTCommand {

    public ReadBioBpDataCommand(MGPeripheral peripheral) {
        super(peripheral);

        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
    }

    @Override
    protected void didReadCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] data = characteristic.getValue();
        // Replies shorter than 17 bytes are dropped without a delegate call, because the parse
        // below reads up to index 16.
        if (data == null || data.length < 17) {
            return;
        }

        byte[] SYS = new byte[4];
        byte[] DIA = new byte[4];
        byte[] HR = new byte[4];
        byte[] DATETIME = new byte[5];

        // Each 4-byte field is copied in reverse order before conversion; for example, data[0..3]
        // = 78 00 00 00 becomes 00 00 00 78.
        SYS[0] = data[3];
        SYS[1] = data[2];
        SYS[2] = data[1];
        SYS[3] = data[0];

        DIA[0] = data[7];
        DIA[1] = data[6];
        DIA[2] = data[5];
        DIA[3] = data[4];

        HR[0] = data[11];
        HR[1] = data[10];
        HR[2] = data[9];
        HR[3] = data[8];

        // The timestamp takes bytes 12..15 reversed, plus byte 16 unchanged as a fifth byte, which
        // is the 5-byte layout UtilTime.getDateByRawData receives.
        DATETIME[0] = data[15];
        DATETIME[1] = data[14];
        DATETIME[2] = data[13];
        DATETIME[3] = data[12];
        DATETIME[4] = data[16];

        Date datetime = UtilTime.getDateByRawData(DATETIME);

        int bp_sys = Util.byteArrayToInt(SYS);
        int bp_dia = Util.byteArrayToInt(DIA);
        int bp_hr = Util.byteArrayToInt(HR);

        // mPeripheral is cast to MGActivityTracker, so this command must be built with a tracker;
        // a null delegate just skips the update.
        MGActivityTrackerDBDelegate delegate = ((MGActivityTracker) mPeripheral).getDelegate();
        if (delegate != null) {
            delegate.updateBioBpDataRecord(mTargetAddress, bp_sys, bp_dia, bp_hr, datetime);
        }
    }

}
