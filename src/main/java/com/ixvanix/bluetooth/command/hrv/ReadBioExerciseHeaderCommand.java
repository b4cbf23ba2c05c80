/*
 * Reads the bio exercise header from the general characteristic. It parses the start and end
 * times, steps, distance and heart rate, and stores one summary record through the tracker's
 * delegate. It also sets the static MeasureComponent status flags that are shared with
 * ReadBioExerciseDataCommand. A zero first pair of bytes marks an empty header, which leaves the
 * header flag raised.
 */
package com.ixvanix.bluetooth.command.hrv;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.activitytracker.MeasureComponent;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Date;

public class ReadBioExerciseHeaderCommand extends BTCommand {

    /**
     * Holds the constructor's peripheral; the parsing below uses the inherited mPeripheral
     * instead.
     */
    MGPeripheral mperipheral;

    public ReadBioExerciseHeaderCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        mperipheral = peripheral;

        // Header status is raised on construction and cleared only after a non-empty header is
        // parsed.
        MeasureComponent.ReadBioDataExerciseisHeaderStatus = true;
    }

    @Override
    protected void didReadCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A non-empty reply must hold at least 19 bytes: the start time at 0-4, the end time at
        // 5-9, steps at 10-13, distance at 14-17 and heart rate at 18.
        byte[] value = characteristic.getValue();

        final byte[] StartBytes = new byte[5];
        final byte[] EndBytes = new byte[5];
        final byte[] StepsBytes = new byte[4];
        final byte[] DistanceBytes = new byte[4];
        final byte HRMByte;
        int HRM;
        int Steps;
        int Distance;
        Date StartTime;
        Date EndTime;
        byte[] Zero = new byte[]{(byte) 0x00, (byte) 0x00};

        // If both of the first two bytes are zero, the header counts as empty. The flags are set,
        // and nothing is parsed or stored.
        if (value[0] == Zero[0] && value[1] == Zero[1]) {
            MeasureComponent.ReadBioDataExerciseisHeaderStatus = true;
            MeasureComponent.ReadBioDataExerciseisDataStatus = true;
            MeasureComponent.ReadBioDataExerciseisClosureStatus = false;

        } else {
            // The first four bytes of each time field arrive in reverse order and are flipped
            // before decoding. The fifth byte is copied unchanged.
            StartBytes[0] = value[3];
            StartBytes[1] = value[2];
            StartBytes[2] = value[1];
            StartBytes[3] = value[0];
            StartBytes[4] = value[4];
            StartTime = UtilTime.getDateByRawData(StartBytes);

            EndBytes[0] = value[8];
            EndBytes[1] = value[7];
            EndBytes[2] = value[6];
            EndBytes[3] = value[5];
            EndBytes[4] = value[9];
            EndTime = UtilTime.getDateByRawData(EndBytes);

            // Steps get the same flip: reply bytes 10 27 00 00 become 00 00 27 10 before
            // conversion.
            StepsBytes[0] = value[13];
            StepsBytes[1] = value[12];
            StepsBytes[2] = value[11];
            StepsBytes[3] = value[10];
            Steps = Util.byteArrayToInt(StepsBytes);


            DistanceBytes[0] = value[17];
            DistanceBytes[1] = value[16];
            DistanceBytes[2] = value[15];
            DistanceBytes[3] = value[14];
            Distance = Util.byteArrayToInt(DistanceBytes);

            HRMByte = value[18];
            HRM = Util.byteToInt(HRMByte);

            // Zero in bytes 8 and 7, the leading pair of the flipped end time, means the session
            // is not closed. In that case closure stays false, no exercise times are set and no
            // record is stored.
            if ((value[8] == Zero[0] && value[7] == Zero[1])) {
                MeasureComponent.ReadBioDataExerciseisDataClosureStatus = false;
            } else {
                MeasureComponent.ReadBioDataExerciseisDataClosureStatus = true;
                MeasureComponent.setBioExerciseTime(StartTime, StartTime, EndTime);
            }

            // The peripheral must be an MGActivityTracker, or this cast throws.
            final MGActivityTracker activityTracker = (MGActivityTracker) mPeripheral;
            MGActivityTrackerDBDelegate delegate = activityTracker.getDelegate();
            if (delegate != null) {

                if (MeasureComponent.ReadBioDataExerciseisDataClosureStatus) {
                    delegate.updateBioExerciseCountsRecord(mTargetAddress, StartTime, EndTime, Steps, Distance, HRM);
                }
            }
            MeasureComponent.ReadBioDataExerciseisHeaderStatus = false;

        }
    }
}
