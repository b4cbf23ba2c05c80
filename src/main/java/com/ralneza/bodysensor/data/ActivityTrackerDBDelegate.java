/*
 * Receives each record the tracker library reads from a band and passes it to the matching record
 * table, keyed by the band's address. Sync checkpoints are read from and written to the band's
 * device row. Blood-pressure and raw data downloads also set flags and counts in
 * SharedPrefWrapper, which the screens read. The raw data fields carry state across successive
 * updateRawDataRecord calls, so one download must end before the next starts.
 */
package com.ralneza.bodysensor.data;

import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.activitytracker.type.bio.hrv.HrvValue;
import com.ixvanix.bluetooth.command.gomore.network_api.workout_data.ZoneGroup;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.sos.DBSOSRecordManager;
import com.ralneza.bodysensor.data.user.DBUser15MinutesRecord;
import com.ralneza.bodysensor.data.user.DBUserBioBpRecord;
import com.ralneza.bodysensor.data.user.DBUserBioExerciseCountsRecord;
import com.ralneza.bodysensor.data.user.DBUserBioExerciseDataRecord;
import com.ralneza.bodysensor.data.user.DBUserBioHrvRecord;
import com.ralneza.bodysensor.data.user.DBUserDailyRecord;
import com.ralneza.bodysensor.data.user.DBUserGoMoreCountsRecord;
import com.ralneza.bodysensor.data.user.DBUserGoMoreDataRecord;
import com.ralneza.bodysensor.data.user.DBUserHourlyRecord;
import com.ralneza.bodysensor.data.user.DBUserMinutesMoveRecord;
import com.ralneza.bodysensor.sharepreference.RawDataStatusKey;
import com.ralneza.bodysensor.util.UtilTime;

import java.util.Date;

import timber.log.Timber;

/**
 * Stores what the band's sync reads into the tables the screens read through DBProgramData. The
 * last sync times live in the band's DBDevice row. Parameters are named by what the library's
 * commands pass, which for several calls differs from the interface's names.
 */
public class ActivityTrackerDBDelegate implements MGActivityTrackerDBDelegate {
    /**
     * This object is also the lock in saveSyncDate.
     */
    private final DBProgramData mPD;
    /** The raw data download being received. */
    private StringBuilder mRawData;
    /**
     * The number of sample lines appended since the last Start.
     */
    private int mRawDataLines;
    /**
     * Set by the time line of a download; it keeps its value until the next one, and is null
     * before any.
     */
    private Date mRawDataDate;

    public ActivityTrackerDBDelegate(DBProgramData pd) {
        mPD = pd;
    }

    /** A time of 0 means never synced. */
    private static Date toDate(long time) {
        // Stored times are converted to milliseconds by UtilTime.getMillisecond before the Date is
        // built.
        return time == 0 ? null : new Date(UtilTime.getMillisecond(time));
    }

    /** which: 0 the minutes, 1 the hourly, 2 the daily sync. */
    private void saveSyncDate(String targetAddress, int which, Date date) {
        // The lock spans the read and the write back, so two of these calls on one band cannot
        // each save a row that lacks the other's new time.
        synchronized (mPD) {
            DeviceData device = mPD.getUserDeviceByAddress(targetAddress);
            // An address with no device row is logged, and nothing is saved.
            if (device == null) {
                Timber.w("sync date of a band that is not registered: %s", targetAddress);
                return;
            }
            long time = UtilTime.getUnixTime(date);
            // Any value other than 0 or 1 lands on the daily time.
            if (which == 0) device.lastMinutesSyncTime = time;
            else if (which == 1) device.lastHourlySyncTime = time;
            else device.lastDailySyncTime = time;
            mPD.updateUserDeviceData(device);
        }
    }

    @Override
    public Date getLastMinutesSyncDate(String targetAddress) {
        DeviceData device = mPD.getUserDeviceByAddress(targetAddress);
        // Gives null both for an unknown band and for a time of 0.
        return device == null ? null : toDate(device.lastMinutesSyncTime);
    }

    @Override
    public void updateLastMinutesSyncDate(String targetAddress, Date date) {
        saveSyncDate(targetAddress, 0, date);
    }

    @Override
    public Date getLastHourlySyncDate(String targetAddress) {
        DeviceData device = mPD.getUserDeviceByAddress(targetAddress);
        return device == null ? null : toDate(device.lastHourlySyncTime);
    }

    @Override
    public void updateLastHourlySyncDate(String targetAddress, Date date) {
        saveSyncDate(targetAddress, 1, date);
    }

    @Override
    public Date getLastDailySyncDate(String targetAddress) {
        DeviceData device = mPD.getUserDeviceByAddress(targetAddress);
        return device == null ? null : toDate(device.lastDailySyncTime);
    }

    @Override
    public void updateLastDailySyncDate(String targetAddress, Date date) {
        saveSyncDate(targetAddress, 2, date);
    }

    /** A new day takes the goal in force now. */
    @Override
    public void updateDailyEnergyRecord(String targetAddress, Date date, int energy, int step) {
        // This passes step before energy, the reverse of this method's own parameter order.
        DBUserDailyRecord.getInstance().saveDailyRecord(targetAddress, date, step, energy, mPD.getPersonGoal());
    }

    @Override
    public void updateHourlyEnergyRecord(String targetAddress, Date date, int energy, int step) {
        // It uses the same step-before-energy order as the daily save.
        DBUserHourlyRecord.getInstance().saveHourlyRecord(targetAddress, date, step, energy);
    }

    @Override
    public void update15MinutesBasedMoveRecord(String targetAddress, Date date, int move) {
        DBUser15MinutesRecord.getInstance().save15MinutesMove(targetAddress, date, move);
    }

    @Override
    public void updateMinutesBaseStepRecord(String targetAddress, Date date, int[] step) {
        // Steps, sleep and heart rates go through DBProgramData; the other records go straight to
        // their table singletons.
        mPD.saveMinutesSteps(targetAddress, date, step);
    }

    @Override
    public void updateMinutesBaseMoveRecord(String targetAddress, Date date, int[] move) {
        DBUserMinutesMoveRecord.getInstance().saveMinutesMoves(targetAddress, date, move);
    }

    /** ReadSleepDurationCommand passes the session's day, its start and its end. */
    @Override
    public void updateSleepLogRecord(String targetAddress, Date date, Date start, Date end) {
        mPD.saveSleepLog(targetAddress, date, start, end);
    }

    @Override
    public void updateActivityPortion(String targetAddress, int walk, int run, int bike, Date syncTime) {
        // The portions are only logged, not stored.
        Timber.d("activity portion of %s: walk %d, run %d, bike %d", targetAddress, walk, run, bike);
    }

    @Override
    public void updateHeartRateRecord(String targetAddress, Date date, int[] data) {
        mPD.saveHeartRates(targetAddress, date, data);
    }

    /**
     * SetDeviceFunctionCommand passes the band's markers of a blood-pressure measurement, which
     * DFCalibration watches: Start, measuring started; Stop before a reading was stored, failed.
     */
    @Override
    public void updateCalibrationRecord(String data) {
        SharedPrefWrapper pref = SharedPrefWrapper.getInstance();
        // Start clears BP_MEASURING_START. Stop acts only while BP_GET_DATA is still true;
        // updateBioBpDataRecord clears that flag once a reading is saved, so a Stop after a
        // reading changes nothing.
        if (data.equals("Start")) {
            pref.setRawDataStatus(RawDataStatusKey.BP_MEASURING_START, false);
        } else if (data.equals("Stop") && pref.getRawDataStatus(RawDataStatusKey.BP_GET_DATA)) {
            pref.setRawDataStatus(RawDataStatusKey.BP_MEASURING_STOP, false);
        }
    }

    @Override
    public void updateFotaStatusRecord(int status) {
        Timber.d("firmware status: %d", status);
    }

    @Override
    public void updateSos(String targetAddress) {
        // The record is stored with the phone's current time, since the event carries none.
        DBSOSRecordManager.getInstance().save(targetAddress, new Date());
    }

    /**
     * ReadBioRawDataSaveCommand passes a download: Start, a line of samples at a time, the record's
     * time, Stop. The lines are stored as the record's raw data; the status and line count are what
     * FTabHRVData watches. (FTabHrvInstant stores the instant measurements it shows.)
     */
    @Override
    public void updateRawDataRecord(String data) {
        SharedPrefWrapper pref = SharedPrefWrapper.getInstance();
        if (data.equals("Start")) {
            // Start resets the buffer and the count, so lines from an earlier download are not
            // carried over.
            mRawData = new StringBuilder();
            mRawDataLines = 0;
            pref.setRawDataStatus(RawDataStatusKey.STATUS, true);
        } else if (data.equals("Stop")) {
            // The record is saved with whatever time the last time line set.
            mPD.saveDBUserRawData("true", mRawDataDate, mRawData.toString(), mRawDataLines);
            pref.setRawDataStatus(RawDataStatusKey.ECG_DOWNLOAD_SUCCESS, true);
            pref.setRawDataStatus(RawDataStatusKey.STATUS, false);
        } else if (data.indexOf(',') < 0) {
            mRawDataDate = new Date(Long.parseLong(data));
        } else {
            mRawData.append(data).append(',');
            // The pre-increment makes the first line publish a count of 1.
            pref.setRawDataCounts(RawDataStatusKey.ECG_GET_COUNTS, ++mRawDataLines);
        }
    }

    @Override
    public void updateRawDataTimeRecord(String targetAddress, Date date) {
        // The time is only logged.
        Timber.d("raw data time of %s: %s", targetAddress, date);
    }

    @Override
    public void updateBioHrvDataRecord(String targetAddress, HrvValue v) {
        // Every HrvValue field goes into a new BioHrvData, and the two transfer enums are stored
        // as their numeric values.
        DBUserBioHrvRecord.getInstance().saveBioHrv(targetAddress, new BioHrvData(v.getSDNN(), v.getLF(), v.getHF(),
                v.getLF_HF(), v.getPRESSURE_BP(), v.getFATIGUE(), v.getBODY_AGE(), v.getHRM(), v.getDATE(),
                v.getHRV_TRANS_TYPE().getValue(), v.getHRV_TRANS_HZ().getValue()));
    }

    /** ReadBioBpDataCommand passes systolic, diastolic and heart rate; DFCalibration waits for it. */
    @Override
    public void updateBioBpDataRecord(String targetAddress, int sys, int dia, int hrm, Date date) {
        DBUserBioBpRecord.getInstance().saveBioBp(targetAddress, sys, dia, hrm, date);
        // Clearing BP_GET_DATA marks the reading as stored and also makes a later Stop in
        // updateCalibrationRecord do nothing.
        SharedPrefWrapper.getInstance().setRawDataStatus(RawDataStatusKey.BP_GET_DATA, false);
    }

    @Override
    public void updateBioHrvDataInstantRawData(String data) {
        // The data is only logged, not stored.
        Timber.d("instant raw data: %s", data);
    }

    @Override
    public void updateDeviceLogRawDataRecord(String targetAddress, String dfuStatus) {
        Timber.d("device log of %s: %s", targetAddress, dfuStatus);
    }

    /** ReadGoMoreDataCommand passes one second's steps and heart rate. */
    @Override
    public void updateGoMoreCountsDataRecord(String targetAddress, Date time, int step, int hrm) {
        // The last four arguments are fixed and are the same for every sample.
        DBUserGoMoreDataRecord.getInstance().saveGoMoreDataRecord(targetAddress, time, step, hrm, "0", 0, "", 0);
    }

    /** ReadBioExerciseDataCommand passes the count and the heart rate of each 3 seconds. */
    @Override
    public void updateBioExerciseCountsDataRecord(String targetAddress, Date time, int speed, int hrm) {
        // Heart rate is passed before the count, the reverse of this method's parameter order.
        DBUserBioExerciseDataRecord.getInstance().saveBioExerciseDataRecord(targetAddress, time, hrm, speed);
    }

    /**
     * ReadGoMoreHeaderForDataCommand passes the workout's start, end, steps, distance, heart rate,
     * training effect, recovery time, activity index, kcal, km, VO2 max and lactate threshold. A
     * workout already stored keeps what the GoMore calculation added to it.
     */
    @Override
    public void updateGoMoreCountsRecord(String targetAddress, Date start, Date end, int step, int distance, int hrm,
                                         float trainingEffect, int recoverTime, float activityIndex, int kcal, int km,
                                         int vo2Max, int lactateThreshold, ZoneGroup zone) {
        // The lookup is by band and start time, so a workout sent twice is stored once.
        if (mPD.querySingleGoMoreExerciseRecords(targetAddress, start) != null) return;
        // kcal and km each go in twice as strings, so kcal 250 and km 3 give 250, 3, 250, 3.
        DBUserGoMoreCountsRecord.getInstance().saveGoMoreExercise(targetAddress, start, end, step, distance,
                String.valueOf(kcal), String.valueOf(km), String.valueOf(kcal), String.valueOf(km), hrm,
                trainingEffect, recoverTime, activityIndex);
    }

    /** ReadBioExerciseHeaderCommand passes the exercise's start, end, steps, distance and heart rate. */
    @Override
    public void updateBioExerciseCountsRecord(String targetAddress, Date start, Date end, int step, int distance, int hrm) {
        DBUserBioExerciseCountsRecord.getInstance().saveBioExercise(targetAddress, start, end, step, distance, hrm);
    }
}
