/*
 * Reads one exercise header from the general characteristic and copies its fields into both the
 * ExerciseLoadType and GomoreLoadType static state, which the data commands then use as their time
 * window. A reply starting 00 00 means no header exists. A reply with bytes 7 and 8 both zero is
 * flagged as an extended header. Any other reply of at least 19 bytes is parsed into start time,
 * end time, step count, distance and a heart-rate byte. The header is written to the delegate only
 * when Gomore handling is off.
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
import com.ixvanix.bluetooth.command.gomore.GomoreLoadType;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Arrays;
import java.util.Date;

public class ReadBioExerciseHeaderCommand extends BTCommand {
    MGPeripheral mperipheral;
    /**
     * When true, the header goes only into the static state and is not sent to the delegate.
     */
    boolean mEnableGomore =false;
    public ReadBioExerciseHeaderCommand(MGPeripheral peripheral, boolean enableGomore) {
        super(peripheral);

        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        mperipheral=peripheral;
        mEnableGomore = enableGomore;

    }

    @Override
    protected void didReadCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        byte[] data = characteristic.getValue();
        Log.e("ReadBioExerciseHeaderCommand",""+Arrays.toString(data));
        // Replies shorter than 2 bytes leave all flags unchanged, so enableClosureHeader keeps its
        // previous answer.
        if (data == null || data.length < 2) {
            return;
        }
        // Zero in both first bytes ends the header sequence, because clearing existThisHeader
        // makes ExerciseLoadType.enableClosureHeader return false.
        if((data[0]==0 && data[1]==0 )){
            ExerciseLoadType.existThisHeader =false;
            GomoreLoadType.existThisHeader =false;
            Log.d("ExerciseDataHeader ", "debug end header"  );
        }else if (data.length >= 9 && data[8]==0 && data[7]==0)  {
            ExerciseLoadType.thisHeaderIsExtend = true;
            GomoreLoadType.thisHeaderIsExtend = true;
        }else if (data.length >= 19) {
            byte[] startTime = new byte[5];
            byte[] endTime = new byte[5];
            byte[] StepCount = new byte[4];
            byte[] Distance = new byte[4];
            byte hr = data[18];

            // Times use 5 bytes, four reversed plus one kept as is: the start time comes from
            // bytes 0..4 and the end time from bytes 5..9.
            startTime[0] = data[3];
            startTime[1] = data[2];
            startTime[2] = data[1];
            startTime[3] = data[0];
            startTime[4] = data[4];

            endTime[0] = data[8];
            endTime[1] = data[7];
            endTime[2] = data[6];
            endTime[3] = data[5];
            endTime[4] = data[9];

            Date StartTime = UtilTime.getDateByRawData(startTime);
            Date EndTime = UtilTime.getDateByRawData(endTime);

            // Step count (bytes 10..13) and distance (bytes 14..17) are 4-byte integers read in
            // reverse order.
            StepCount[0] = data[13];
            StepCount[1] = data[12];
            StepCount[2] = data[11];
            StepCount[3] = data[10];

            Distance[0] = data[17];
            Distance[1] = data[16];
            Distance[2] = data[15];
            Distance[3] = data[14];

            int iStepCount = Util.byteArrayToInt(StepCount);
            int iDistance = Util.byteArrayToInt(Distance);
            int iHR = Util.byteToInt(hr);

            ExerciseLoadType.existThisHeader =true;
            ExerciseLoadType.thisHeaderIsExtend = false;
            // LIVE_TIME starts equal to the start time; the data command then advances it 3 s per
            // entry until it comes within 3 s of END_TIME.
            ExerciseLoadType.setBioExerciseTime(StartTime,StartTime,EndTime,iStepCount,iDistance,iHR);


            GomoreLoadType.existThisHeader =true;
            GomoreLoadType.thisHeaderIsExtend = false;
            GomoreLoadType.setBioExerciseTime(StartTime,StartTime,EndTime,iStepCount,iDistance,iHR);

            // Both static stores are filled in either mode; only the delegate write depends on
            // mEnableGomore.
            if (!mEnableGomore) {
                Log.d("ExerciseDataHeader ", "debug StartTime       : " + StartTime);
                Log.d("ExerciseDataHeader ", "debug EndTime       : " + EndTime);

                MGActivityTrackerDBDelegate delegate = ((MGActivityTracker) mPeripheral).getDelegate();
                // existThisHeader was set true just above, so in practice only the delegate null
                // check decides here.
                if (delegate != null && ExerciseLoadType.existThisHeader) {
                    delegate.updateBioExerciseCountsRecord(mTargetAddress, StartTime, EndTime, iStepCount, iDistance, iHR);
                }
            }
        }
    }

}
