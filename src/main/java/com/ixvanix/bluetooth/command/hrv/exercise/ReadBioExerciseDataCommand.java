/*
 * Requests exercise raw data for group i with command 0x22 and consumes the notifications that
 * follow. Frames equal to FEDC22 and EDCB22 mark the start and end of a block. Other frames are
 * read as 2-byte entries, each one advancing ExerciseLoadType.LIVE_TIME by 3 seconds and reporting
 * non-zero events to the delegate. The header command must have set LIVE_TIME and END_TIME first,
 * and completion is signalled through the ExerciseLoadType finish flags.
 */
package com.ixvanix.bluetooth.command.hrv.exercise;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilTime;

public class ReadBioExerciseDataCommand extends BTCommand {

    /**
     * Static count of entries processed across instances; it is reset only when an end marker
     * arrives with LIVE_TIME within 3 s of END_TIME.
     */
    private static int num = 0;
    public ReadBioExerciseDataCommand(MGPeripheral peripheral, int i) {
        super(peripheral);

        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        byte command = 0x22;
        // The group index is narrowed to its low 8 bits.
        mValue = new byte[]{command, (byte) i};
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        int ExercisePer3s;
        int ExerciseEvent;
        byte[] data0 = characteristic.getValue();
        byte[] data = new byte[2];
        if (data0 == null) {
            return;
        }

        // start / end markers of a data block
        if (Util.byteArrayToHexString(data0).equals("FEDC22")){
            Log.d("ReadBioExerciseDataCommand", "ReadBioExerciseDataCommand debug LIVE_TIME       : 開始"  );
            return;
        }else if (Util.byteArrayToHexString(data0).equals("EDCB22")){
            Log.d("ReadBioExerciseDataCommand", " "+" debug LIVE_TIME       : 結束:"+ ExerciseLoadType.LIVE_TIME );
            // At the end marker the index block is done, and the raw-data block counts as done too
            // if the live time has come within 3 seconds of the end time.
            ExerciseLoadType.finishThisIndexBlack=true;

            if (ExerciseLoadType.END_TIME.getTime() - ExerciseLoadType.LIVE_TIME.getTime() <= 3000) {
                ExerciseLoadType.finishThisRawdateBlack = true;
                num = 0;
            }
            return;
        }
        // each 2-byte entry covers 3 seconds
        for (int j = 0; j + data.length <= data0.length; j = j + 2) {
            // Stops before storing anything past the exercise end: with END_TIME at 10:00:00 the
            // loop halts once LIVE_TIME reaches 09:59:57.
            if (ExerciseLoadType.END_TIME.getTime() - ExerciseLoadType.LIVE_TIME.getTime() <= 3000) {
                ExerciseLoadType.finishThisRawdateBlack=true;
                break;
            }

            System.arraycopy(data0, j, data, 0,data.length);

            ExercisePer3s=Util.byteToInt(data[0]);
            ExerciseEvent=Util.byteToInt(data[1]);

            // LIVE_TIME advances before the entry is reported, so the first entry is stamped
            // START_TIME + 3 s.
            ExerciseLoadType.LIVE_TIME = UtilTime.addSecond(ExerciseLoadType.LIVE_TIME, 3);
            num += 1;
            Log.d("ExerciseData", "num " + num);
            MGActivityTrackerDBDelegate delegate = ((MGActivityTracker) mPeripheral).getDelegate();
            // Entries whose event byte is 0 still advance the time and num but are not stored.
            if (delegate != null && ExerciseEvent!=0) {
                delegate.updateBioExerciseCountsDataRecord(mTargetAddress, ExerciseLoadType.LIVE_TIME, ExercisePer3s, ExerciseEvent);
            }
        }
    }
}
