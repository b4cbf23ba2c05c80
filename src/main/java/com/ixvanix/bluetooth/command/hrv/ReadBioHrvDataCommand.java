/*
 * Parses HRV results that arrive as two reads of the general characteristic. With select 0 it
 * starts a fresh HrvValue from a 20-byte first part. With any other select it fills the second
 * part from an 18-byte reply and forwards the combined record to the database delegate. The two
 * instances share the record through a static field, so the select-0 read must complete before the
 * other one, giving part B a record to fill.
 */
package com.ixvanix.bluetooth.command.hrv;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.activitytracker.type.bio.hrv.HrvTransHz;
import com.ixvanix.bluetooth.activitytracker.type.bio.hrv.HrvTransType;
import com.ixvanix.bluetooth.activitytracker.type.bio.hrv.HrvValue;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Date;

public class ReadBioHrvDataCommand extends BTCommand {

    /**
     * Static so the part-A instance and the part-B instance see the same record; each select-0
     * read replaces it.
     */
    private static HrvValue mBioHrvData = null;
    /**
     * A value of 0 selects the first half of the payload; any other value selects the second.
     */
    private int select = 0;

    public ReadBioHrvDataCommand(MGPeripheral peripheral, int select) {
        super(peripheral);

        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        this.select = select;
    }

    @Override
    protected void didReadCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {


        byte[] data = characteristic.getValue();
        // Part A needs 20 bytes (five 4-byte fields) and part B needs 18 (four 4-byte fields plus
        // two mode bytes); shorter replies are ignored and leave the shared record as it was.
        if (data == null || data.length < (select == 0 ? 20 : 18)) {
            return;
        }

        if (select == 0) {
            mBioHrvData = null;
            mBioHrvData = new HrvValue();

            byte[] structFormat = new byte[4];
            byte[] mean_nn = new byte[4];
            byte[] sdnn_nn = new byte[4];
            byte[] mean_hr = new byte[4];
            byte[] nn_count = new byte[4];


            // As in the other readers, each 4-byte field is reversed before Util.byteArrayToInt,
            // so bytes 0..3 of the reply become structFormat[3..0].
            structFormat[0] = data[3];
            structFormat[1] = data[2];
            structFormat[2] = data[1];
            structFormat[3] = data[0];

            mean_nn[0] = data[7];
            mean_nn[1] = data[6];
            mean_nn[2] = data[5];
            mean_nn[3] = data[4];

            sdnn_nn[0] = data[11];
            sdnn_nn[1] = data[10];
            sdnn_nn[2] = data[9];
            sdnn_nn[3] = data[8];

            mean_hr[0] = data[15];
            mean_hr[1] = data[14];
            mean_hr[2] = data[13];
            mean_hr[3] = data[12];

            nn_count[0] = data[19];
            nn_count[1] = data[18];
            nn_count[2] = data[17];
            nn_count[3] = data[16];

            // The first three fields are divided by 1000 in integer arithmetic, which truncates;
            // for example, a raw 812345 gives 812.
            int iStructFormat = (int) (Util.byteArrayToInt(structFormat) / 1000);
            int iMean_nn = (int) (Util.byteArrayToInt(mean_nn) / 1000);
            int iSdnn_nn = (int) (Util.byteArrayToInt(sdnn_nn) / 1000);
            // Mean HR is divided as a float, so it keeps its fraction here (72450 gives 72.45),
            // but the %.0f format below turns it into the whole-number string "72".
            float iMean_hr = (float) (Util.byteArrayToInt(mean_hr)) / 1000;
            int iNn_count = Util.byteArrayToInt(nn_count);

            // The integer fields go through float with no decimals, so they become plain digit
            // strings; only iNn_count is passed on as an int.
            String sStructFormat = String.format("%.0f", (float) iStructFormat);
            String sMean_nn = String.format("%.0f", (float) iMean_nn);
            String sSdnn_nn = String.format("%.0f", (float) iSdnn_nn);
            String sMean_hr = String.format("%.0f", (float) iMean_hr);

            mBioHrvData.setBioHrvDataPartA(sStructFormat, sMean_nn, sSdnn_nn, sMean_hr, iNn_count);

        } else {
            byte[] rmssd_nn = new byte[4];
            byte[] pnn50_nn = new byte[4];
            byte[] pnn20_nn = new byte[4];
            byte[] datetime = new byte[4];

            // Part B holds its fields at the same offsets as part A: rmssd at 0..3, pnn50 at 4..7,
            // pnn20 at 8..11 and a 4-byte timestamp at 12..15.
            rmssd_nn[0] = data[3];
            rmssd_nn[1] = data[2];
            rmssd_nn[2] = data[1];
            rmssd_nn[3] = data[0];

            pnn50_nn[0] = data[7];
            pnn50_nn[1] = data[6];
            pnn50_nn[2] = data[5];
            pnn50_nn[3] = data[4];

            pnn20_nn[0] = data[11];
            pnn20_nn[1] = data[10];
            pnn20_nn[2] = data[9];
            pnn20_nn[3] = data[8];

            datetime[0] = data[15];
            datetime[1] = data[14];
            datetime[2] = data[13];
            datetime[3] = data[12];

            int iRmssd_nn = Util.byteArrayToInt(rmssd_nn);
            int iPnn50_nn = Util.byteArrayToInt(pnn50_nn);
            int iPnn20_nn = Util.byteArrayToInt(pnn20_nn);
            Date datetime_date = UtilTime.getDateByRawData(datetime);

            // A zero in byte 16 means RECORD and any other value means INSTANT; byte 17 likewise
            // maps 0 to Hz_512 and anything else to Hz_256.
            int measureMode = data[16];
            HrvTransType measureModeType;
            if (measureMode == 0) {
                measureModeType = HrvTransType.RECORD;
            } else {
                measureModeType = HrvTransType.INSTANT;
            }

            int frequancyMode = data[17];
            HrvTransHz frequancyModeType;
            if (frequancyMode == 0) {
                frequancyModeType = HrvTransHz.Hz_512;
            } else {
                frequancyModeType = HrvTransHz.Hz_256;
            }

            mBioHrvData.setBioHrvDataPartB(iRmssd_nn, iPnn50_nn, iPnn20_nn, datetime_date, measureModeType, frequancyModeType);

            // Only the part-B path sends, so one delegate call is made per completed A/B pair.
            sendBioHrvData();
        }
    }

    /**
     * Hands the shared static record to the delegate when one is set; the record is not cleared
     * afterwards and stays until the next select-0 read replaces it.
     */
    private void sendBioHrvData() {

        MGActivityTrackerDBDelegate delegate = ((MGActivityTracker) mPeripheral).getDelegate();
        if (delegate != null) {
            delegate.updateBioHrvDataRecord(mTargetAddress, mBioHrvData);
        }
    }

}
