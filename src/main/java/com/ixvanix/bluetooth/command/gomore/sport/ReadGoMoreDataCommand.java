/*
 * Asks the device for one block of stored per-second step and heart-rate samples, and writes each
 * sample to the tracker's database delegate. Data packets are split into two-byte pairs, and each
 * pair is stamped one second after the shared GomoreLoadType.LIVE_TIME. An end marker sets the
 * finish flags held in GomoreLoadType.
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
import com.ixvanix.bluetooth.util.UtilTime;

public class ReadGoMoreDataCommand extends BTCommand {


    public ReadGoMoreDataCommand(MGPeripheral peripheral, int contentIndex) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        mValue = new byte[]{0x51, (byte) contentIndex};
    }

    /**
     * Because this is static, the count runs across every instance. It is reset only when an end
     * marker arrives with the time window used up, and it only feeds the log.
     */
    private static int num = 0;
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value_large = characteristic.getValue();

        // 每 2 個 byte 為一秒的步數與心跳
        byte[] value = new byte[2];

        //log 開始
        if (Util.byteArrayToHexString(value_large).equals("FEDC51")) {
            Log.d("ReadGoMoreDataCommand", "value 開始");

            //log 結束
        } else if (Util.byteArrayToHexString(value_large).equals("EDCB51")) {
            Log.d("ReadGoMoreDataCommand", "value 結束");
            GomoreLoadType.finishThisIndexBlack = true;
            // The raw-data flag is set only when LIVE_TIME has come within 1000 of END_TIME;
            // otherwise only this index block counts as finished.
            if(GomoreLoadType.END_TIME.getTime()-GomoreLoadType.LIVE_TIME.getTime()<=1000) {
                GomoreLoadType.finishThisRawdateBlack = true;
                num = 0;
            }

        } else {
            for (int i = 0; i < value_large.length; i += 2) {
                // This is checked before each pair. With a gap of 3000 and three pairs in a
                // packet, if each step cuts the gap by 1000, two pairs are stored and the third
                // pair sets the flag and breaks.
                if(GomoreLoadType.END_TIME.getTime()-GomoreLoadType.LIVE_TIME.getTime()<=1000) {
                    GomoreLoadType.finishThisRawdateBlack = true;
                    Log.d("ReadGoMoreDataCommand", "value 超時 2");
                    break;
                }
                System.arraycopy(value_large, i, value, 0, value.length);
                byte STEP = value[0];
                byte 心跳 = value[1];
                int steps = Util.byteToInt(STEP);
                int hrm = Util.byteToInt(心跳);
                // LIVE_TIME is advanced before the write, so the first pair is stored one second
                // after the starting value.
                GomoreLoadType.LIVE_TIME = UtilTime.addSecond(GomoreLoadType.LIVE_TIME, 1);

                num++;
                Log.d("GoMoreData", "num " + num);

                // 記錄該 Header 的 Count 數據
                MGActivityTrackerDBDelegate dbDelegate = ((MGActivityTracker) mPeripheral).getDelegate();
                if (dbDelegate != null) {
                    dbDelegate.updateGoMoreCountsDataRecord(
                            this.mTargetAddress,
                            GomoreLoadType.LIVE_TIME,
                            steps,
                            hrm
                    );
                }
            }
        }
    }

}
