/*
 * Reads and writes each app and band setting through typed getters and setters, each bound to one
 * key enum and returning a default when the key was never written. Every call goes through the
 * private get and put helpers, which turn a PreferenceKey into its string key. Writes use apply,
 * so the in-memory value changes at once and the disk write follows in the background. Enum
 * settings are parsed back with valueOf, and the task alert slots pair a name key with a date key
 * through two parallel arrays.
 */
package com.ralneza.bodysensor;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralneza.bodysensor.dfu.FirmwareUpdateMode;
import com.ralneza.bodysensor.sharepreference.AppSystemKey;
import com.ralneza.bodysensor.sharepreference.DeviceSystemKey;
import com.ralneza.bodysensor.sharepreference.GroupModeKey;
import com.ralneza.bodysensor.sharepreference.HeartRateKey;
import com.ralneza.bodysensor.sharepreference.IncomingCallKey;
import com.ralneza.bodysensor.sharepreference.ModeSwitchConfig;
import com.ralneza.bodysensor.sharepreference.MoveAlertKey;
import com.ralneza.bodysensor.sharepreference.OutOfRangeKey;
import com.ralneza.bodysensor.sharepreference.PreferenceKey;
import com.ralneza.bodysensor.sharepreference.RawDataStatusKey;
import com.ralneza.bodysensor.sharepreference.SOSKey;
import com.ralneza.bodysensor.sharepreference.TaskAlertKey;
import com.ralneza.bodysensor.sharepreference.WeatherKey;
import com.ralneza.bodysensor.sharepreference.WeeklyAlarmKey;
import com.ixvanix.bluetooth.activitytracker.GoalType;
import com.ixvanix.bluetooth.activitytracker.LanguageType;
import com.ixvanix.bluetooth.activitytracker.UnitType;

/**
 * The app's settings, stored in one SharedPreferences file under the strings of the key enums in
 * sharepreference/. Enum settings are stored by constant name. Times of day are minutes since
 * midnight. initInstance must run (MXWApp does it) before getInstance is used.
 */
public class SharedPrefWrapper {
    private static final String PREF_NAME = "bodysensor_pref";
    /**
     * These arrays are indexed by task slot, and both must keep the same order so that one slot
     * reads one name and one date.
     */
    private static final TaskAlertKey[] TASK_ALERT_NAMES = {TaskAlertKey.TASK_01_ALERT_NAME,
            TaskAlertKey.TASK_02_ALERT_NAME, TaskAlertKey.TASK_03_ALERT_NAME};
    private static final TaskAlertKey[] TASK_ALERT_DATES = {TaskAlertKey.TASK_01_ALERT_DATE,
            TaskAlertKey.TASK_02_ALERT_DATE, TaskAlertKey.TASK_03_ALERT_DATE};

    /**
     * Only initInstance sets this, so getInstance returns null until it has run.
     */
    private static SharedPrefWrapper sInstance = null;

    private SharedPreferences mPref;

    private SharedPrefWrapper(Context context) {
        // MODE_PRIVATE limits the file to this app, and every method of the wrapper reads and
        // writes this one file.
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Binds the settings to the application's context (MXWApp calls it once per process).
     */
    public static void initInstance(Context context) {
        // A later call replaces the instance that getInstance returns.
        sInstance = new SharedPrefWrapper(context);
    }

    public static SharedPrefWrapper getInstance() {
        return sInstance;
    }

    private boolean getBoolean(PreferenceKey key, boolean def) {
        // Each key must always be used with one type, because SharedPreferences throws
        // ClassCastException when the stored value has another type.
        return mPref.getBoolean(key.getKey(), def);
    }

    private int getInt(PreferenceKey key, int def) {
        return mPref.getInt(key.getKey(), def);
    }

    private long getLong(PreferenceKey key, long def) {
        return mPref.getLong(key.getKey(), def);
    }

    private String getString(PreferenceKey key, String def) {
        return mPref.getString(key.getKey(), def);
    }

    private void putBoolean(PreferenceKey key, boolean value) {
        // Each call takes a fresh editor, so every setter is written on its own, and apply returns
        // before the disk write finishes.
        mPref.edit().putBoolean(key.getKey(), value).apply();
    }

    private void putInt(PreferenceKey key, int value) {
        mPref.edit().putInt(key.getKey(), value).apply();
    }

    private void putLong(PreferenceKey key, long value) {
        mPref.edit().putLong(key.getKey(), value).apply();
    }

    private void putString(PreferenceKey key, String value) {
        mPref.edit().putString(key.getKey(), value).apply();
    }

    // app
    public boolean isAppFirstStart() {
        // This stays true until setAppFirstStart(false) is called, so a fresh install reports a
        // first start.
        return getBoolean(AppSystemKey.IS_FIRST_LAUNCH, true);
    }

    public void setAppFirstStart(boolean isFirstStart) {
        putBoolean(AppSystemKey.IS_FIRST_LAUNCH, isFirstStart);
    }

    public UnitType getProfileUnit() {
        // A stored name that matches no UnitType constant makes valueOf throw
        // IllegalArgumentException; METRIC is used only when nothing is stored.
        return UnitType.valueOf(getString(AppSystemKey.UNIT, UnitType.METRIC.name()));
    }

    public boolean isPhoneConnectionEnable() {
        return getBoolean(AppSystemKey.ENABLE_PHONE_CONNECTION, true);
    }

    // device
    public void setTargetDeviceBattery(int battery) {
        putInt(DeviceSystemKey.BATTERY, battery);
    }

    public void setTargetDeviceWrist(int wristMode) {
        putInt(DeviceSystemKey.WRIST_MODE, wristMode);
    }

    public GoalType getDeviceGoalType() {
        // This parses the name that setDeviceGoalType stores, and gives STEP when nothing is
        // stored.
        return GoalType.valueOf(getString(DeviceSystemKey.GOAL_TYPE, GoalType.STEP.name()));
    }

    public void setDeviceGoalType(GoalType goalType) {
        putString(DeviceSystemKey.GOAL_TYPE, goalType.name());
    }

    public LanguageType getDeviceLanguage() {
        return LanguageType.valueOf(getString(DeviceSystemKey.LANGUAGE, LanguageType.ENGLISH.name()));
    }

    public void setDeviceLanguage(LanguageType language) {
        putString(DeviceSystemKey.LANGUAGE, language.name());
    }

    public boolean isDeviceVibrationEnable() {
        // This defaults to on, unlike weather and find phone.
        return getBoolean(DeviceSystemKey.VIBRATION, true);
    }

    public boolean isDeviceWeatherEnable() {
        // It reads the same key as isWeatherEnable and setWeatherEnable, so the two getters always
        // agree.
        return getBoolean(DeviceSystemKey.ENABLE_WEATHER, false);
    }

    public boolean isFindPhoneEnable() {
        return getBoolean(DeviceSystemKey.ENABLE_FIND_PHONE, false);
    }

    public void setFindPhoneEnable(boolean enable) {
        putBoolean(DeviceSystemKey.ENABLE_FIND_PHONE, enable);
    }

    /**
     * Smart key and weather start off, as in ModeSwitchConfig.defaultValue.
     */
    public boolean isSmartKeyEnable() {
        return getBoolean(DeviceSystemKey.ENABLE_SMART_KEY, false);
    }

    public void setSmartKeyEnable(boolean enable) {
        putBoolean(DeviceSystemKey.ENABLE_SMART_KEY, enable);
    }

    public boolean isWeatherEnable() {
        return getBoolean(DeviceSystemKey.ENABLE_WEATHER, false);
    }

    public void setWeatherEnable(boolean enable) {
        putBoolean(DeviceSystemKey.ENABLE_WEATHER, enable);
    }

    /**
     * A FirmwareUpdateMode value; AUTO when never set.
     */
    public int getFirmwareUpdateMode() {
        return getInt(DeviceSystemKey.FIRMWARE_UPDATE_MODE, FirmwareUpdateMode.AUTO);
    }

    public void setFirmwareUpdateMode(int mode) {
        putInt(DeviceSystemKey.FIRMWARE_UPDATE_MODE, mode);
    }

    /**
     * The mode bits of ModeSwitchConfig, as the device command takes them.
     */
    public long getModeSwitchConfig() {
        // The value is stored as a long so the whole bit set fits in one entry.
        return getLong(DeviceSystemKey.MODE_SWITCH_CONFIG, ModeSwitchConfig.defaultValue);
    }

    public void setModeSwitchConfig(long config) {
        // This overwrites the whole value, so changing one mode means writing all the other bits
        // back with it.
        putLong(DeviceSystemKey.MODE_SWITCH_CONFIG, config);
    }

    // alerts
    public boolean isOutOfRangeEnable() {
        return getBoolean(OutOfRangeKey.ENABLE, false);
    }

    public boolean isOutOfRangeNoDisturbingEnable() {
        return getBoolean(OutOfRangeKey.ENABLE_NO_DISTURBING, false);
    }

    public boolean isDeviceSOSEnable() {
        return getBoolean(SOSKey.ENABLE, true);
    }

    public String getEmergencyContactName() {
        // Gives an empty string, not null, when no contact was saved.
        return getString(SOSKey.CONTACT_NAME, "");
    }

    public String getEmergencyContactPhone() {
        return getString(SOSKey.CONTACT_PHONE, "");
    }

    public boolean isDeviceMoveAlertEnable() {
        return getBoolean(MoveAlertKey.ENABLE, false);
    }

    public int getDeviceMoveAlertStart() {
        // The default window is 540 to 1080, that is 09:00 to 18:00.
        return getInt(MoveAlertKey.START_TIME, 9 * 60);
    }

    public int getDeviceMoveAlertEnd() {
        return getInt(MoveAlertKey.END_TIME, 18 * 60);
    }

    public boolean isIncomCallEnable() {
        return getBoolean(IncomingCallKey.INCOMING_CALL_STATUS, false);
    }

    public boolean isDeviceIncomingCallEnable() {
        return getBoolean(IncomingCallKey.ENABLE, true);
    }

    public boolean isInComingCallNoDisturbingEnable() {
        return getBoolean(IncomingCallKey.ENABLE_NO_DISTURBING, false);
    }

    public int getInComingCallNoDisturbingStart() {
        // The default window runs from 1320 (22:00) to 420 (07:00), so its start is later than its
        // end and it crosses midnight.
        return getInt(IncomingCallKey.NO_DISTURBING_START, 22 * 60);
    }

    public int getInComingCallNoDisturbingEnd() {
        return getInt(IncomingCallKey.NO_DISTURBING_END, 7 * 60);
    }

    public int getDeviceWeeklyAlarmMask() {
        // Gives 0, with no bits set, when nothing is stored.
        return getInt(WeeklyAlarmKey.WEEKLY_ALARM_MASK, 0);
    }

    public int getDeviceWeeklyAlarmTime() {
        // The default is 420, that is 07:00.
        return getInt(WeeklyAlarmKey.WEEKLY_ALARM_TIME, 7 * 60);
    }

    /**
     * Slots 0 to 2; 0 (no task) when never set.
     */
    public long getDeviceTaskAlertUnixTime(int slot) {
        // A slot outside the arrays' range throws ArrayIndexOutOfBoundsException.
        return getLong(TASK_ALERT_DATES[slot], 0);
    }

    public String getDeviceTaskAlertName(int slot) {
        // Gives an empty name when the slot was never set, matching a time of 0.
        return getString(TASK_ALERT_NAMES[slot], "");
    }

    public void setDeviceTaskAlert(int slot, String name, long unixTime) {
        // The name is written before the time, each with its own apply.
        putString(TASK_ALERT_NAMES[slot], name);
        putLong(TASK_ALERT_DATES[slot], unixTime);
    }

    // heart rate
    public int getHeartRateMeasurementFrequencyIndex() {
        // The index is stored apart from the frequency that setHeartRateMeasurementFrequency
        // writes, and nothing here keeps the two keys in step.
        return getInt(HeartRateKey.MEASUREMENT_FREQUENCY_INDEX, 0);
    }

    public void setHeartRateMeasurementFrequencyIndex(int index) {
        putInt(HeartRateKey.MEASUREMENT_FREQUENCY_INDEX, index);
    }

    public void setHeartRateMeasurementFrequency(int frequency) {
        putInt(HeartRateKey.MEASUREMENT_FREQUENCY, frequency);
    }

    public int getHrmScreenMode() {
        return getInt(HeartRateKey.SCREEN_MODE, 0);
    }

    /**
     * 0 keeps the screen on while measuring (what the band is sent as on), any other value lets
     * it turn off.
     */
    public void setHrmScreenMode(int mode) {
        putInt(HeartRateKey.SCREEN_MODE, mode);
    }

    public int getHrmMeasurementNoDisturbingStart() {
        // Like the incoming call window, the default of 1320 to 420 crosses midnight.
        return getInt(HeartRateKey.MEASUREMENT_NO_DISTURBING_START, 22 * 60);
    }

    public void setHrmMeasurementNoDisturbingStart(int time) {
        putInt(HeartRateKey.MEASUREMENT_NO_DISTURBING_START, time);
    }

    public int getHrmMeasurementNoDisturbingEnd() {
        return getInt(HeartRateKey.MEASUREMENT_NO_DISTURBING_END, 7 * 60);
    }

    public void setHrmMeasurementNoDisturbingEnd(int time) {
        putInt(HeartRateKey.MEASUREMENT_NO_DISTURBING_END, time);
    }

    // raw data
    public boolean getRawDataStatus(RawDataStatusKey key) {
        // The same RawDataStatusKey enum holds flags read here and counts read through
        // getRawDataCounts, so the type rule at getBoolean applies to each key.
        return getBoolean(key, false);
    }

    public void setRawDataStatus(RawDataStatusKey key, boolean status) {
        putBoolean(key, status);
    }

    public int getRawDataCounts(RawDataStatusKey key) {
        // Gives 0 when nothing has been counted yet.
        return getInt(key, 0);
    }

    public void setRawDataCounts(RawDataStatusKey key, int counts) {
        putInt(key, counts);
    }

    // weather
    public long getWeatherLatestHourDataUpdateTime() {
        // Gives 0 when never set.
        return getLong(WeatherKey.LATEST_HOUR_DATA_UPDATE_TIME, 0);
    }

    public void setWeatherLatestHourDataUpdateTime(long unixTime) {
        putLong(WeatherKey.LATEST_HOUR_DATA_UPDATE_TIME, unixTime);
    }

    // group mode
    /**
     * The group GroupActivity shows; -1 until one is set up.
     */
    public long getCurrentGroupId() {
        return getLong(GroupModeKey.CURRENT_GROUP_ID, -1);
    }

    public void setCurrentGroupId(long groupId) {
        putLong(GroupModeKey.CURRENT_GROUP_ID, groupId);
    }
}
