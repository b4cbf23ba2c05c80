/*
 * Extends the peripheral contract with activity-tracker operations: syncing records into a
 * database delegate, device time and user, system, calibration and alert configuration, real-time
 * mode and heart-rate listeners, notifications and reminders, bio and raw data reads, firmware
 * updates, weather data and GoMore sport calculation. Of the methods declared here, only
 * isInitGoMoreDataComplete, isSupportGoMore and getDeviceUpdaterListener return a value; every
 * other one returns void.
 */
package com.ixvanix.bluetooth.activitytracker;

import android.content.Context;

import com.ixvanix.bluetooth.MGPeripheralApi;
import com.ixvanix.bluetooth.activitytracker.type.GenderType;
import com.ixvanix.bluetooth.command.gomore.network_api.GoMoreCalculateResult;
import com.ixvanix.bluetooth.command.gomore.sport.data.GoMoreExerciseCountsData;
import com.ixvanix.bluetooth.dfu.mtk.DeviceUpdaterListener;
import com.ixvanix.bluetooth.rawdata.InstantRawDateListener;
import com.ixvanix.bluetooth.weather.WeatherSimpleData;

import java.io.File;
import java.util.Date;
import java.util.List;

public interface MGActivityTrackerApi extends MGPeripheralApi {

    void registerActivityTrackerListener(MGActivityTrackerListener listener);
    void unregisterActivityTrackerListener(MGActivityTrackerListener listener);

    // data sync
    void sync();
    void notifyOutOfRange();
    void setBleOutOfRange(boolean needNotify);
    /**
     * The delegate type is the interface the daily and hourly record handlers write their records
     * through.
     */
    void setDBDelegate(MGActivityTrackerDBDelegate delegate);
    void syncTime();

    /**
     * Redeclared from MGPeripheralApi with an identical signature; implementers see no difference.
     */
    @Override
    void readBatteryLevel();

    @Override
    void readWristMode();
    /**
     * Write counterpart of readWristMode.
     */
    void setWristMode(int wristMode);

    void setGoal(int goalValue, GoalType goalType, boolean goalReached);
    void setAdvertisingAdditionalData(byte[] data);

    void readCurrentHeartRateData();
    void readCurrentHourlyActivityData();
    // config setting
    void configUserSetting(int height, int weight, int age, int stride, GenderType gender, int largeStepThreshold, int mediumStepThreshold);
    void configTimeFormat(TimeFormatType timeType);

    void configSystemSetting(UnitType unit, LanguageType language, boolean silentMode);
    void configCalibrationSetting(int calibrationType, int step, int move, int moveThreshold, int moveLimit);
    /**
     * A cycle count, three AlertTime values and three Dates, interleaved by position: alertTime0
     * comes before the dates, alertTime1 and alertTime2 after turnOnPairedDevice.
     */
    void configAlertSetting(int numberOfCycle, AlertTime alertTime0, Date alertDate0,
                            Date alertDate1, Date alertDate2,
                            boolean turnOnPairedDevice,
                            AlertTime alertTime1, AlertTime alertTime2);

    // real time mode
    void enableRealTimeMode();
    void disableRealTimeMode();
    void setSlowDown();
    void setSpeedUp();
    void registerRealTimeHeartRateListener(MGRealTimeHeartRateListener listener);
    void unregisterRealTimeHeartRateListener(MGRealTimeHeartRateListener listener);

    void updateGoMoreWorkoutInfo(String workoutType, String workoutId, String time);
    void setGoMoreLestSportConfig(int sportSec, float speed, float cadence);
    void getFotaStatus(DeviceUpdaterListener listener);

    void setPhoneNotificationMessage(byte[] message, int notificationType);
    void phoneNotification(String message);

    void enableShowSyncLabel(boolean enable);

    void findDevice();

    void syncExercise();

    void setHeartRateMeasurementFrequency(int frequency);

    void initWithDate(Date date);
    void setCheckSum(int type, byte[] value);

    /**
     * Overloaded further down with a form taking an InstantRawDateListener.
     */
    void setInstantRawData();

    void enableSOS(boolean enable);

    void stopNotifyingSOS();

    /**
     * Overloaded with updaterMtkDevice(byte[]) below: this form takes a file path, that one the
     * raw bytes.
     */
    void updaterMtkDevice(String filePath);

    void getDeviceLogRawData();

    /**
     * Takes the same archive date and task ID pair that ReadHeartRateCommand receives in the
     * 3A4Bv1 implementation.
     */
    void readBioRawData(Date archiveDate,int taskID);

    void setBioRawDataMode(int mode);

    void setHrmScreenMode(int mode);

    void readBioHrvData(int stopValue);

    void readBioBpData(int stopValue);

    void setNotificationMessage(byte[] messageData,int marqueXPos);

    void setMissingCallNumber(int messageData,boolean isCallMissing);

    void setUnreadMessageNumber(int messageData,boolean isUnreadMessage);

    void setSecretKey(int keyLength,byte[] key);

    void setLinkLossIndicator(boolean isEnable);

    /**
     * Start time is split into separate hour and minute ints, and enable is an int rather than a
     * boolean.
     */
    void setReminderData(int minute,int enable,int reminderTime,int startTimeHour,int startTimeMin,String message);

    void setModeConfig(int[] argb);

    void setInstantRawData(InstantRawDateListener listener);

    DeviceUpdaterListener getDeviceUpdaterListener();

    void registerSos();

    /**
     * Every profile value, weight and height included, is passed as a String.
     */
    void initGoMoreProfileData(String gender, String weight, String height, String bodyFat, String weightRange, String heightRange, String bodyFatRange, String exerciseInitialValue, String hrResolutionValue, String serverVersion);
    boolean isInitGoMoreDataComplete();
    void setWeatherDataList(List<WeatherSimpleData> weatherDataList);

    boolean isSupportGoMore();

    void resetDevice();

    void setDeviceFunction();

    void resetDeviceSystem();

    /**
     * Takes a long, leaving room for 64 bits of switch data.
     */
    void setDeviceModeSwitch(long bitData);


    /**
     * Two calculateSport overloads: this one works from exercise counts data already in hand and a
     * file to save into; the next from a sync date and a base URL.
     */
    void calculateSport(Context context, GoMoreExerciseCountsData mGoMoreExerciseCountsDataList, File saveFile, String deviceUserId, String workoutId, GoMoreCalculateResult goMoreCalculateResult);
    void calculateSport(Context context, Date syncDate, String deviceUserId, String workoutId, String baseUrl, GoMoreCalculateResult goMoreCalculateResult);

    void updaterMtkDevice(byte[] rawdata);
    /**
     * Register and unregister pair for updater listeners; getDeviceUpdaterListener above returns
     * one directly.
     */
    void registerDeviceUpdaterListener(DeviceUpdaterListener updaterListener);
    void unregisterDeviceUpdaterListener(DeviceUpdaterListener updaterListener);
}
