/*
 * Requests bio exercise data with a two-byte write and stores the notified samples through the
 * tracker's delegate. Each notification is a start marker, an end marker or a run of samples.
 * Samples are timed from the static MeasureComponent.LIVE_TIME, which advances once per sample,
 * and they stop once it comes within three seconds of END_TIME.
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

public class ReadBioExerciseDataCommand extends BTCommand {

    public ReadBioExerciseDataCommand(MGPeripheral peripheral, int value) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        // The int is cast to byte, so only its low eight bits are sent: 5 gives {0x22, 0x05}, and
        // 300 gives {0x22, 0x2C}.
        byte[] Data = {(byte) 0x22, (byte) value};
        mValue = Data;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        byte[] value = characteristic.getValue();

        final byte[] Data = new byte[2];
        byte SpeedByte;
        byte HRMByte;
        int Speed;
        int HRM;

        if (Util.byteArrayToHexString(value).equals("FEDC22")) {
            // start marker, nothing to store
        } else if (Util.byteArrayToHexString(value).equals("EDCB22")) {
            MeasureComponent.ReadBioDataExerciseisDataStatus = false;
            if(MeasureComponent.END_TIME.getTime() - MeasureComponent.LIVE_TIME.getTime() <=3000) {
                MeasureComponent.ReadBioDataExerciseisDataClosureStatus = false;

            }
        } else {
            // Each sample is a speed byte followed by a heart-rate byte, hence the step of two.
            for (int i = 0; i < value.length; i = i + 2) {
                // The cutoff is checked before advancing. With LIVE_TIME 10:00:00 and END_TIME
                // 10:00:09, samples land at 10:00:03 and 10:00:06, and then the 3000 ms gap stops
                // the loop.
                if(MeasureComponent.END_TIME.getTime() - MeasureComponent.LIVE_TIME.getTime() <=3000) {
                    MeasureComponent.ReadBioDataExerciseisDataClosureStatus = false;
                    break;
                }
                System.arraycopy(value, i, Data, 0, Data.length);

                SpeedByte = Data[0];
                HRMByte = Data[1];

                Speed = Util.byteToInt(SpeedByte);
                HRM = Util.byteToInt(HRMByte);

                MeasureComponent.LIVE_TIME = UtilTime.addSecond(MeasureComponent.LIVE_TIME, 3);

                final MGActivityTracker activityTracker = (MGActivityTracker) mPeripheral;
                MGActivityTrackerDBDelegate delegate = activityTracker.getDelegate();
                if (delegate != null) {
                    // Samples with zero heart rate are not stored, but they have already advanced
                    // LIVE_TIME.
                    if (HRM != 0) {
                        delegate.updateBioExerciseCountsDataRecord(
                                mTargetAddress,
                                MeasureComponent.LIVE_TIME,
                                Speed,
                                HRM);

                    }
                }
            }
        }
    }
}
