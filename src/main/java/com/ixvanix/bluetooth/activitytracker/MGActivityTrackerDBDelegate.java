/*
 * Persistence callbacks for synced tracker data; every method except updateFotaStatusRecord takes
 * the device's target address. Get and update pairs keep the last minute, hourly and daily sync
 * dates, and the remaining methods store energy, step, move, sleep, activity-portion, heart-rate,
 * calibration, SOS, raw, bio and exercise records.
 */
package com.ixvanix.bluetooth.activitytracker;

import com.ixvanix.bluetooth.activitytracker.type.bio.hrv.HrvValue;
import com.ixvanix.bluetooth.command.gomore.network_api.workout_data.ZoneGroup;

import java.util.Date;

public interface MGActivityTrackerDBDelegate {

    Date getLastMinutesSyncDate(String targetAddress);
    void updateLastMinutesSyncDate(String targetAddress, Date date);
    Date getLastHourlySyncDate(String targetAddress);
    /**
     * MGActivityTrackerImpl3A4Bv1 calls this after each hour it finishes, so the stored date is
     * the last hour whose fetches all succeeded.
     */
    void updateLastHourlySyncDate(String targetAddress, Date date);
    Date getLastDailySyncDate(String targetAddress);
    void updateLastDailySyncDate(String targetAddress, Date date);
    /**
     * ActivityTrackerDailyRecordHandler calls this once per day received, with energy and step.
     */
    void updateDailyEnergyRecord(String targetAddress, Date date, int energy, int step);
    void updateHourlyEnergyRecord(String targetAddress, Date date, int energy, int step);
    /**
     * ActivityTrackerHourlyRecordHandler calls this four times per hour, dated 15 minutes apart,
     * after updateHourlyEnergyRecord.
     */
    void update15MinutesBasedMoveRecord(String targetAddress, Date date, int move);
    void updateMinutesBaseStepRecord(String targetAddress, Date date, int[] step);
    void updateMinutesBaseMoveRecord(String targetAddress, Date date, int[] move);
    void updateSleepLogRecord(String targetAddress, Date start, Date end, Date syncTime);
    void updateActivityPortion(String targetAddress, int walk, int run, int bike, Date syncTime);
    void updateHeartRateRecord(String targetAddress, Date date, int[] data);

    void updateCalibrationRecord(String targetAddress);
    void updateFotaStatusRecord(int status);
    void updateSos(String targetAddress);
    void updateRawDataRecord(String targetAddress);
    void updateRawDataTimeRecord(String targetAddress, Date date);
    void updateBioHrvDataRecord(String targetAddress,HrvValue dataValue);//bio hrv data
    void updateBioBpDataRecord(String targetAddress,int hrv, int bps, int bpd, Date bpDate);//bio bp data
    void updateBioHrvDataInstantRawData(String targetAddress);//bio hrv data instant raw data
    void updateDeviceLogRawDataRecord(String targetAddress, String dfuStatus);//instant raw data(dfu status) to db
    void updateGoMoreCountsDataRecord(String targetAddress, Date exerciseTime, int flagType, int workout);
    void updateBioExerciseCountsDataRecord(String targetAddress, Date exerciseTime,int exerciseID,int timeStamp);
    /**
     * Long positional parameter list; several adjacent ints and floats share types, so argument
     * order must match exactly.
     */
    void updateGoMoreCountsRecord(String targetAddress, Date exerciseDay,Date exerciseTime,int dataUpdateStatus,int exerciseID, int timeStamp, float totalSportHeart, int sportTime, float totalSportRate, int totalSportFat, int totalCalories,
                                  int maxHeartRate, int avgHeartRate, ZoneGroup zone);
    void updateBioExerciseCountsRecord(String targetAddress, Date exerciseDay,Date exerciseTime,int dataUpdateStatus,int exerciseID,int timeStamp);
}
