/*
 * Decodes a header read from the device in two passes that share state through static
 * GomoreLoadType fields. With content index 0, it parses five 4-byte fields and stores them in
 * GomoreLoadType. With any other index, it parses two more fields and writes one record that
 * combines them with the step, distance, heart-rate and time fields already in GomoreLoadType. The
 * index 0 read must therefore come first, or the record carries values left over from an earlier
 * header.
 */
package com.ixvanix.bluetooth.command.gomore.sport;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.command.gomore.GomoreLoadType;
import com.ixvanix.bluetooth.util.Util;

import java.util.Arrays;

public class ReadGoMoreHeaderForDataCommand extends BTCommand {

    private MGPeripheral mperipheral;
    int mContentIndex;
    public ReadGoMoreHeaderForDataCommand(MGPeripheral peripheral,int contentIndex) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        mperipheral = peripheral;
        this.mContentIndex=contentIndex;
    }

    @Override
    protected void didReadCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue();

        Log.e("GoMoreHeaderForData", "" + Arrays.toString(value));

        // Five probe bytes that are all zero mark a missing header. This check reads up to index
        // 17, so the reply must be at least 18 bytes long.
        if (value[3] == 0 && value[0] == 0 &&
                value[9] == 0 && value[8] == 0 &&
                value[17] == 0) {
            GomoreLoadType.existThisHeader =false;
            mContentIndex =0;
        } else{
            if(mContentIndex == 0) {
                // Each group is byte-reversed before conversion: bytes 01 00 00 00 at value[0..3]
                // become {00,00,00,01}, which reads as 1 if Util takes the first byte as most
                // significant.
                byte[] intArr = {value[3], value[2], value[1], value[0]};
                byte[] intArr_2 = {value[7], value[6], value[5], value[4]};
                byte[] intArr_3 = {value[11], value[10], value[9], value[8]};
                byte[] intArr_4 = {value[15], value[14], value[13], value[12]};
                byte[] intArr_5 = {value[19], value[18], value[17], value[16]};

                float T_E = Util.byteArrayToFloat(intArr);
                int R_T = Util.byteArrayToInt(intArr_2);
                int A_I = Util.byteArrayToInt(intArr_3);
                int K = Util.byteArrayToInt(intArr_4);
                int D_K = Util.byteArrayToInt(intArr_5);

                // These statics are consumed by the later non-zero-index read, and this branch
                // writes nothing to the database.
                GomoreLoadType.TRAING_EFFECT = T_E;
                GomoreLoadType.RECOVER_TIME = R_T;
                GomoreLoadType.ACTIVITY_INDEX = A_I;
                GomoreLoadType.K_CAL = K;
                GomoreLoadType.DISTANCE_KM = D_K;

            }else{
                byte[] intArr = {value[3], value[2], value[1], value[0]};
                byte[] intArr_2 = {value[7], value[6], value[5], value[4]};
                int vo2 = Util.byteArrayToInt(intArr);
                int Lt= Util.byteArrayToInt(intArr_2);


                // 記錄該 Header 的 Count 數據
                MGActivityTrackerDBDelegate dbDelegate = ((MGActivityTracker) mPeripheral).getDelegate();
                // A record is written only when at least one of STEP, DISTANCE and HRM is
                // non-zero, so an all-zero workout is skipped silently.
                if (dbDelegate != null && (GomoreLoadType.STEP != 0 || GomoreLoadType.DISTANCE != 0 || GomoreLoadType.HRM != 0)) {
                    dbDelegate.updateGoMoreCountsRecord(
                            this.mTargetAddress,
                            GomoreLoadType.START_TIME,
                            GomoreLoadType.END_TIME,
                            GomoreLoadType.STEP,
                            GomoreLoadType.DISTANCE,
                            GomoreLoadType.HRM,
                            GomoreLoadType.TRAING_EFFECT,
                            GomoreLoadType.RECOVER_TIME,
                            GomoreLoadType.ACTIVITY_INDEX,
                            GomoreLoadType.K_CAL,
                            GomoreLoadType.DISTANCE_KM,
                            vo2,
                            Lt,
                            null
                    );
                }
            }
        }
    }


}
