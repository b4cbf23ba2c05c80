/*
 * Keeps one app-wide link between the app and the paired band by wrapping the MGActivityTracker
 * API. The constructor registers this object for Bluetooth, tracker and attribute callbacks,
 * clears the saved target address on first start, and schedules a delayed connect when
 * auto-connect applies. When the band reports ready, setupDevicePowerWatch pushes the profile,
 * system, alert, goal and mode settings held in SharedPrefWrapper and DBProgramData. Attribute
 * reads flow back through onAttributeRead into preferences, the device database record and the
 * fitness listener, while disconnects, key presses and low battery become phone alerts.
 * initInstance must run before getInstance returns anything but null.
 */
package com.ralneza.bodysensor;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;

import com.ralneza.bodysensor.data.ActivityTrackerDBDelegate;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.event.DeviceEvent;
import com.ralneza.bodysensor.listener.OnFitnessUpdateListener;
import com.ralneza.bodysensor.listener.OnGoMoreCheckSumInitListener;
import com.ralneza.bodysensor.sim.PhNWrapper;
import com.ralneza.bodysensor.sos.EmergencyMessageSender;
import com.ralneza.bodysensor.sos.SosService;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilFlurryLogger;
import com.ralneza.bodysensor.util.UtilLocale;
import com.ixvanix.bluetooth.AdvertisingData;
import com.ixvanix.bluetooth.AttributeListener;
import com.ixvanix.bluetooth.BTEventListener;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.AlertTime;
import com.ixvanix.bluetooth.activitytracker.GoalType;
import com.ixvanix.bluetooth.activitytracker.LanguageType;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerListener;
import com.ixvanix.bluetooth.activitytracker.TimeFormatType;
import com.ixvanix.bluetooth.activitytracker.UnitType;
import com.ixvanix.bluetooth.activitytracker.type.GenderType;
import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.feature.AttributeType;
import com.ixvanix.bluetooth.weather.WeatherSimpleData;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class BleDeviceModel implements BTEventListener, MGActivityTrackerListener, AttributeListener {
    /**
     * Battery percentage below which a low-battery alert is raised; a reading of exactly 20 counts
     * as normal because the check is a strict less-than.
     */
    public static final int LOW_BATTER_LEVEL		 	= 20;
    /**
     * Milliseconds that connectDevice waits, through Handler.postDelayed, before trying to
     * connect.
     */
    public static final int CONNECTION_DELAY 			= 2000;
    /**
     * Interval value handed straight to the tracker's connect call by the constructor's
     * auto-connect; enablePhoneConnection passes 0 instead.
     */
    public static final int CONNECTION_INTERVAL			= 10000;

    /**
     * Process-wide instance; it stays null until initInstance runs, so getInstance callers get
     * null before that.
     */
    private static BleDeviceModel    sDeviceModel         = null;

    private MGActivityTrackerApi     mMaxwellBLE      		= null;
    private SharedPrefWrapper        mSharedPref            = null;
    private PhoneAlertManager        mAlertManager          = null;
    private DBProgramData            mPD      				= null;
    private PhNWrapper               mPhNWrapper            = null;

    /**
     * Remembers that a low reading was already alerted, so a falling battery raises one alert per
     * dip below the threshold instead of one per read.
     */
    private boolean                  mIsLowBattery          = false;
    private Context                  mContext                   = null;

    private DeviceHardware           mDeviceHardware        = new DeviceHardware();
    /**
     * Only one fitness listener is kept; each call to setOnFitnessMoveListener replaces the
     * previous one, and null stops the step, move and heart-rate forwarding.
     */
    private OnFitnessUpdateListener mFitnessUpdateListener = null;
    /**
     * Overwritten by every goMoreSetting call; the background poller reads this field when it
     * finishes, so a newer call's listener receives the older call's result.
     */
    private OnGoMoreCheckSumInitListener onGoMoreCheckSumInitListener = null;

    public void setOnFitnessMoveListener(OnFitnessUpdateListener lsn){
        mFitnessUpdateListener = lsn;
    }

    private BleDeviceModel(Context context) {
        mContext = context;
        mSharedPref = SharedPrefWrapper.getInstance();
        mPD = DBProgramData.getInstance();
        mPhNWrapper = PhNWrapper.getInstance();

        PhoneAlertManager.initInstance(mContext);
        mAlertManager = PhoneAlertManager.getInstance();

        mMaxwellBLE = MGActivityTracker.getInstance(mContext);
        // The database delegate is subclassed so that an SOS report from the band is first stored
        // by the parent updateSos and only then turned into the phone-side SOS actions.
        mMaxwellBLE.setDBDelegate(new ActivityTrackerDBDelegate(mPD) {
            @Override
            public void updateSos(String targetAddress) {
                super.updateSos(targetAddress);
                onSos();
            }
        });
        mMaxwellBLE.registerBTEventListener(this);
        mMaxwellBLE.registerActivityTrackerListener(this);
        mMaxwellBLE.registerAttributeListener(this);

        // On the very first app start the stored target address is blanked, which makes
        // initBleAutoConnection return false below and skips the automatic connect.
        if(mSharedPref.isAppFirstStart()){
            mPD.setTargetDeviceMac("");
        }

        String targetMac = mPD.getTargetDeviceMac();
        // Auto-connect is set on the tracker inside initBleAutoConnection; a connect is scheduled
        // only when that returns true, so a saved band with phone connection disabled stays idle.
        if(initBleAutoConnection(targetMac)){
            connectDevice(targetMac, CONNECTION_INTERVAL, CONNECTION_DELAY);
        }
    }

    public static void initInstance(Context context) {
        // Only the first call builds the model; later calls, even with another Context, keep the
        // existing instance and its original Context.
        if (sDeviceModel == null) {
            sDeviceModel = new BleDeviceModel(context);
        }
    }

    public static BleDeviceModel getInstance(){
        return sDeviceModel;
    }

    public DeviceHardware getDeviceHardware() {
        return mDeviceHardware;
    }

    public boolean initBleAutoConnection(String address){
        // An empty address returns false without touching the tracker's auto-connect flag, so
        // whatever flag was set before stays in place.
        if(address.equals("")){
            return false;
        }

        boolean autoConnection = isAlwaysConnection(address);
        // The same answer is applied to the tracker and returned, so callers can decide whether to
        // start a connect themselves.
        mMaxwellBLE.setAutoConnect(autoConnection);
        return autoConnection;
    }

    public boolean isDeviceReady(){
        return mMaxwellBLE.isReady();
    }

    public void disconnect(){
        mMaxwellBLE.disconnect();
    }

    public void connectDevice(final String address, final int interval, final int delayTime){
        if(address.equals("")){
            return;
        }
        // The Handler binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Connection state is checked when the delayed task runs, not when it is posted,
                // so a band that connected in the meantime is not connected a second time.
                if(!mMaxwellBLE.isConnected()){
                    mMaxwellBLE.connect(address, interval);
                }
            }
        }, delayTime);
    }

    public void disableAutoConnection(){
        // Disconnecting before clearing auto-connect ends the current link, while
        // closeAutoConnection below only stops future reconnects and leaves a live link up.
        mMaxwellBLE.disconnect();
        mMaxwellBLE.setAutoConnect(false);
    }

    public void closeAutoConnection(){
        mMaxwellBLE.setAutoConnect(false);
    }

    public boolean isEnergyCapsule(String address){
        MGPeripheral.DeviceType type = getDeviceType(address);
        return type == MGPeripheral.DeviceType.ENERGY_CAPSULE;
    }

    public boolean isDeviceWithDfu(String address){
        MGPeripheral.DeviceType type = getDeviceType(address);
        // Each call asks the tracker for the device type again, and extendE4Structure asks once
        // more, so one check can query the type twice.
        if(type == MGPeripheral.DeviceType.E3H
                || type == MGPeripheral.DeviceType.E3HB
                || type == MGPeripheral.DeviceType.E2H
                || type == MGPeripheral.DeviceType.E2HB
                || type == MGPeripheral.DeviceType.E2B
                || type == MGPeripheral.DeviceType.E2Ultra
                || extendE4Structure(address)){
            return true;
        }
        return false;
    }

    public boolean extendE4Structure(String address){
        MGPeripheral.DeviceType type = getDeviceType(address);
        // Types counted as the extended E4 family, each listed both as a plain model and as its
        // _GOMORE variant where one exists; isDeviceWithDfu also accepts every type listed here.
        if(type == MGPeripheral.DeviceType.E4
                || type == MGPeripheral.DeviceType.SID2
                || type == MGPeripheral.DeviceType.GLS2
                || type == MGPeripheral.DeviceType.K4
                || type == MGPeripheral.DeviceType.GLK4
                || type == MGPeripheral.DeviceType.TELY

                || type == MGPeripheral.DeviceType.SID2_GOMORE
                || type == MGPeripheral.DeviceType.GLS2_GOMORE
                || type == MGPeripheral.DeviceType.K4_GOMORE
                || type == MGPeripheral.DeviceType.GLK4_GOMORE
                || type == MGPeripheral.DeviceType.TELY_GOMORE){
            return true;
        }
        return false;
    }

    public MGPeripheral.DeviceType getDeviceType(String address){
        return mMaxwellBLE.getDeviceType(address);
    }

    public boolean isAlwaysConnection(String address){
        // Energy capsules always auto-connect whatever the user preference says; every other type
        // follows the phone-connection setting.
        if(isEnergyCapsule(address)){
            return true;
        }

        return mSharedPref.isPhoneConnectionEnable();
    }

    public void syncActivityTracker(){
        mMaxwellBLE.sync();
    }

    public void resetDevice(){
        mMaxwellBLE.resetDevice();
    }

    public void resetDeviceSystem(){
        mMaxwellBLE.resetDeviceSystem();
    }

    public void findDevice(){
        mMaxwellBLE.findDevice();
    }

    public void updataBioRawData(int mode) {
        mMaxwellBLE.setBioRawDataMode(mode);
    }

    public void sendMessage(byte[] text, int icon){
        mMaxwellBLE.setNotificationMessage(text, icon);
    }

    public void    setupDevicePowerWatch() {
        // The language must be stored first because configSystemSetting reads the device language
        // back from preferences when it builds its command.
        updateDefaultLanguage();

        readDeviceInformation();
        configUserSetting();
        configSystemSetting();
        configAlertSetting();
        setDailyGoal();

        // The out-of-range and SOS flags come from the saved preferences, so a reconnect restores
        // the user's choices on the band.
        setBleOutOfRange(mSharedPref.isOutOfRangeEnable());
        setEnableSos(mSharedPref.isDeviceSOSEnable());
        updateModeSwitch();

        // The band's clock format follows the phone's 12/24-hour system setting on every setup
        // rather than an in-app option.
        if(DateFormat.is24HourFormat(mContext)){
            mMaxwellBLE.configTimeFormat(TimeFormatType.FORMAT_24H);
        } else {
            mMaxwellBLE.configTimeFormat(TimeFormatType.FORMAT_12H);
        }
    }

    private void updateDefaultLanguage(){
        // Locale.equals needs language and country to match, so a plain Chinese locale without a
        // region, or any unlisted locale, falls through to English; the stored language is
        // overwritten on every setup.
        Locale currentLocale = Locale.getDefault();
        if(currentLocale.equals(Locale.SIMPLIFIED_CHINESE)){
            mSharedPref.setDeviceLanguage(LanguageType.CHINESE_SIMPLE);
        } else if(currentLocale.equals(Locale.TRADITIONAL_CHINESE)){
            mSharedPref.setDeviceLanguage(LanguageType.CHINESE_TRADITIONAL);
        } else if(currentLocale.equals(Locale.JAPAN)){
            mSharedPref.setDeviceLanguage(LanguageType.JAPAN);
        } else if(currentLocale.equals(Locale.FRANCE)){
            mSharedPref.setDeviceLanguage(LanguageType.FRANCE);
        } else {
            mSharedPref.setDeviceLanguage(LanguageType.ENGLISH);
        }
    }

    public void readDeviceInformation(){
        // These reads only request values; the answers arrive later in onAttributeRead, which
        // stores them.
        mMaxwellBLE.readFWRevision();
        mMaxwellBLE.readBatteryLevel();
        mMaxwellBLE.readWristMode();
    }

    public void configUserSetting() {
        int strideLength = (int)mPD.getPersonStride();
        int weight = (int)mPD.getPersonWeight();
        int age =   mPD.getPersonAge();
        int height = (int)mPD.getPersonHeight();
        // A stored gender of 0 maps to MALE and any other value to FEMALE.
        GenderType gender = mPD.getPersonGender() == 0 ? GenderType.MALE : GenderType.FEMALE;

        // Maximum heart rate uses the 220 minus age formula; for age 30 the band receives 190.
        int maxHeartRate = 220 - age;
        int restingHeartRate = mPD.getPersonRestingHeartRate();

        mMaxwellBLE.configUserSetting(strideLength, weight, age, height, gender, maxHeartRate, restingHeartRate);
    }

    public void configCalibrationSetting(int calib_X, int calib_Y, int calib_Z, int calib_step, int calib_activity){
        mMaxwellBLE.configCalibrationSetting(calib_X, calib_Y, calib_Z, calib_step, calib_activity);
    }

    public void SetDeviceFunction() {
        mMaxwellBLE.setDeviceFunction();
    }

    public void configSystemSetting(){
        UnitType unit = mSharedPref.getProfileUnit();
        LanguageType language = mSharedPref.getDeviceLanguage();
        boolean isVibrationEnable = mSharedPref.isDeviceVibrationEnable();
        mMaxwellBLE.configSystemSetting(unit, language, isVibrationEnable);
    }


    public void goMoreSetting(OnGoMoreCheckSumInitListener lsn){
        // The listener is kept in a field rather than captured, so the result callback runs on the
        // background thread started below.
        onGoMoreCheckSumInitListener = lsn;

        String name = mPD.getPersonName();
        // The birthday is turned into a year-month-day string because the GoMore profile takes
        // every value as text, including the height, weight and resting heart rate below.
        UtilCalendar birthday = new UtilCalendar(mPD.getPersonBirthday());
        String birthdayStr = UtilLocale.dateToString(new Date(birthday.getTimeInMillis()), UtilLocale.DateFmt.Y_M_D);
        String height = Integer.toString((int) mPD.getPersonHeight());;
        String weight = Integer.toString((int) mPD.getPersonWeight());;
        String gender = (mPD.getPersonGender() == 0 ? GenderType.MALE : GenderType.FEMALE).toString();
        String restHR = Integer.toString(mPD.getPersonRestingHeartRate());

        mMaxwellBLE.initGoMoreProfileData("", name, birthdayStr, "km", height, weight, gender, "TW", restHR, "run");

        new Thread(){
            @Override
            public void run() {
                super.run();

                // Polling allows 40 checks 2 seconds apart, so the tracker has about 80 seconds to
                // finish the GoMore initialisation before it is treated as failed.
                int timeout = 40;

                while (!mMaxwellBLE.isInitGoMoreDataComplete() && timeout > 0){
                    timeout--;

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop goes on counting down, so
                        // interrupting the thread does not end the wait early.
                        e.printStackTrace();
                    }
                }

                if(mMaxwellBLE.isInitGoMoreDataComplete()){
                    // Success is recorded on the database entry of the current target address, so
                    // if that entry is missing the result is reported as a failure even though the
                    // band finished.
                    DeviceData deviceData = mPD.getUserDeviceByAddress(mPD.getTargetDeviceMac());
                    if(deviceData != null){
                        deviceData.isGomoreInit = true;
                        mPD.updateUserDeviceData(deviceData);

                        if(onGoMoreCheckSumInitListener != null){
                            onGoMoreCheckSumInitListener.onSuccess();
                        }
                    } else {
                        if(onGoMoreCheckSumInitListener != null){
                            onGoMoreCheckSumInitListener.onFail();
                        }
                    }
                } else {
                    if(onGoMoreCheckSumInitListener != null){
                        onGoMoreCheckSumInitListener.onFail();
                    }
                }

            }
        }.start();
    }

    public void setDailyGoal(){
        int goal = mPD.getPersonGoal();
        GoalType goalType = mSharedPref.getDeviceGoalType();
        // The goal value and goal type are stored apart, in the database and in preferences, and
        // are sent together here.
        mMaxwellBLE.setGoal(goal, goalType, true);
    }

    public void setBleOutOfRange(boolean isEnable){
        Log.e("setBleOutOfRange ", "" + isEnable);
        mMaxwellBLE.setBleOutOfRange(isEnable);
    }

    public void setEnableSos(boolean isEnable){
        Log.e("setEnableSos ", "" + isEnable);
        mMaxwellBLE.enableSOS(isEnable);
    }

    public void setWristMode(int wrist){
        mMaxwellBLE.setWristMode(wrist);
    }

    public void setReminderData(int type, int startTime, int endTime, int duration, int times, String content) {
        mMaxwellBLE.setReminderData(type, startTime, endTime, duration, times, content);
    }

    public void setAdvertisingAdditionalData(byte[] rawBytes) {
        mMaxwellBLE.setAdvertisingAdditionalData(rawBytes);
    }

    public void enablePhoneConnection(boolean isEnable){
        // The auto-connect flag is updated first, so a later drop of the link follows the new
        // choice.
        mMaxwellBLE.setAutoConnect(isEnable);

        if(isEnable){
            if(!mMaxwellBLE.isConnected()){
                // Unlike connectDevice this connects at once with interval 0 and without a delay;
                // it still skips the call when a link already exists.
                mMaxwellBLE.connect(mPD.getTargetDeviceMac(), 0);
            }
        }else {
            mMaxwellBLE.disconnect();
        }
    }

    public void setMissingCallNumber(int missingCall, boolean isVibrationEnable){
        boolean vibrationEnable = isVibrationEnable;
        // During the quiet window the missed-call count is still sent, only without vibration.
        if(isInComingCallNoDisturbing()){
            vibrationEnable = false;
        }

        mMaxwellBLE.setMissingCallNumber(missingCall, vibrationEnable);
    }

    public void setUnreadMessageNumber(int unreadMessage, boolean isVibrationEnable) {

        boolean vibrationEnable = isVibrationEnable;
        if(isInComingCallNoDisturbing()){
            vibrationEnable = false;
        }

        mMaxwellBLE.setUnreadMessageNumber(unreadMessage, vibrationEnable);
    }

    public void setHeartRateMeasurementFrequency(int frequency) {
        // Both the app-wide feature switch and the heart-rate capability of the current target
        // must be true; otherwise the request is dropped without notice.
        if(MXWApp.ENABLE_HRM_MEASUREMENT_FREQUENCY && MXWApp.hasHeartRateFeature(mPD.getTargetDeviceMac())) {
            mMaxwellBLE.setHeartRateMeasurementFrequency(frequency);
        }
    }

    public void phoneNotification(String phoneNumber){
        // Unlike the counters above, call notifications are dropped completely inside the quiet
        // window.
        if(isInComingCallNoDisturbing()){
            return;
        }
        mMaxwellBLE.phoneNotification(phoneNumber);
    }

    public void newPhoneNotification(byte[] text, int phoneIcon){
        if(isInComingCallNoDisturbing()){
            return;
        }

        mMaxwellBLE.setPhoneNotificationMessage(text, phoneIcon);
    }

    private int getTotalMissedCall() {
        // The wrapper is a singleton fetched in the constructor; a null wrapper counts as zero
        // missed calls.
        if (mPhNWrapper != null) {
            return mPhNWrapper.getCurrentMissedCall();
        }

        return 0;
    }

    private int getTotalMissedSMS() {
        if (mPhNWrapper != null) {
            return mPhNWrapper.getCurrentMissedSMS();
        }

        return 0;
    }

    private boolean isBleOutOfRange() {
        return mSharedPref.isOutOfRangeEnable();
    }

    private boolean isInComingCallNoDisturbing(){
        // Quiet hours apply only when the user turned the feature on; the window is given in
        // minutes since midnight.
        if(!mSharedPref.isInComingCallNoDisturbingEnable()){
            return false;
        }

        int startTime = mSharedPref.getInComingCallNoDisturbingStart();
        int endTime = mSharedPref.getInComingCallNoDisturbingEnd();

        return isNoDisturbingTime(startTime, endTime);
    }


    private boolean isNoDisturbingTime(int startTime, int endTime){
        if(!mSharedPref.isOutOfRangeNoDisturbingEnable()){
            return false;
        }

        // A start later than the end means the window runs past midnight and is tested as two
        // pieces.
        final boolean isCross = startTime > endTime;
        int timeNow;
        Calendar cal = java.util.Calendar.getInstance();
        // The current time in minutes since midnight; for example 14:05 gives 14*60+5 = 845.
        timeNow = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);

        if (isCross) {	    // example: from 23:00~07:00, startTime = 23*60+00, endTime = 7*60+00.
            // Comparisons are strict, so the boundary minutes are not quiet; with 23:00 to 07:00
            // (1380 to 420), 02:30 gives 150 and is quiet, while exactly 23:00 gives 1380 and is
            // not.
            if (timeNow > startTime || timeNow < endTime) {
                return true;
            }
        } else {
            // Same-day window; with 13:00 to 14:00 (780 to 840), 13:30 gives 810 and is quiet,
            // while equal start and end never match.
            if (timeNow > startTime && timeNow < endTime) {
                return true;
            }
        }
        return false;
    }

    private AlertTime getAlertTime(int timeInt) {
        AlertTime time = new AlertTime();
        // Splits minutes since midnight into hour and minute; 450 becomes 7:30.
        time.hour = timeInt / 60;
        time.minute= timeInt % 60;
        return time;
    }

    public void configAlertSetting(){
        // Weekly alarm days are sent as the stored mask, and the alarm time is turned from minutes
        // since midnight into an AlertTime.
        int weeklyAlarmshort = mSharedPref.getDeviceWeeklyAlarmMask();
        AlertTime weeklyAlarmTime = getAlertTime(mSharedPref.getDeviceWeeklyAlarmTime());

        // The three task alerts are stored as Unix times at indexes 0 to 2 and are turned into
        // Date objects for the tracker call.
        UtilCalendar task1 = new UtilCalendar(mSharedPref.getDeviceTaskAlertUnixTime(0));
        java.util.Date date1 = new java.util.Date(task1.getTimeInMillis());

        UtilCalendar task2 = new UtilCalendar(mSharedPref.getDeviceTaskAlertUnixTime(1));
        java.util.Date date2 = new java.util.Date(task2.getTimeInMillis());

        UtilCalendar task3 = new UtilCalendar(mSharedPref.getDeviceTaskAlertUnixTime(2));
        java.util.Date date3 = new java.util.Date(task3.getTimeInMillis());

        // The inactivity alert window uses the same minutes-since-midnight format as the quiet
        // hours.
        boolean isWatchInactive = mSharedPref.isDeviceMoveAlertEnable();
        AlertTime watchInactiveStart = getAlertTime(mSharedPref.getDeviceMoveAlertStart());
        AlertTime watchInactiveEnd = getAlertTime(mSharedPref.getDeviceMoveAlertEnd());

        mMaxwellBLE.configAlertSetting(weeklyAlarmshort, weeklyAlarmTime, date1, date2, date3,
                isWatchInactive, watchInactiveStart, watchInactiveEnd);
    }

    public void triggerSOS(boolean isSOSLongPress){
        mMaxwellBLE.enableSOS(isSOSLongPress);
    }

    // Posts the alert to the main activity when it is in front, otherwise rings and shows a notification.
    private void showPhoneAlert(PhoneAlertManager.AlertType type) {
        // Every AlertType handled here sets both the message text and the matching DeviceEvent
        // type before the routing decision below.
        String content = null;
        DeviceEvent.EventType eventType = null;
        switch (type) {
            case LOW_BATTERY:
                content = mContext.getString(R.string.dlg_bt_device_low_battery_title);
                eventType = DeviceEvent.EventType.LowBattery;
                break;

            case FIND_PHONE:
                content = mContext.getString(R.string.dlg_bt_device_btn_pressed_find_phone_title);
                eventType = DeviceEvent.EventType.FindPhone;
                break;

            case OUT_OF_RANGE:
                content = mContext.getString(R.string.dlg_bt_device_out_of_range_alert_description_far);
                eventType = DeviceEvent.EventType.OutOfRange;
                break;
        }

        // A resumed main activity gets an EventBus event so it can show its own dialog; otherwise
        // the phone rings for ten seconds and posts a system notification with the text.
        if (MXWApp.isMainActivityResumed()) {
            EventBus.getDefault().post(new DeviceEvent(eventType));
        } else {
            mAlertManager.playRingtoneFor10Seconds();
            mAlertManager.showNotification(content);
        }
    }

    /**
     * The band's SOS key: the SOS notification (SosService, with its stop action) and a text to
     * the emergency contact.
     */
    private void onSos() {
        // The service is started before the text so the SOS notification appears even when no
        // emergency contact is saved.
        mContext.startService(new Intent(mContext, SosService.class));
        String phone = mSharedPref.getEmergencyContactPhone();
        // An empty contact phone skips the text message; the message carries the user's name from
        // the profile.
        if (!phone.isEmpty()) {
            new EmergencyMessageSender(mContext).sendEmergencySMS(Collections.singletonList(phone), mPD.getPersonName(), null);
        }
    }

    @Override
    public void onDeviceDiscover(MGPeripheral device, AdvertisingData advertisingData) {
        UtilFlurryLogger.sendInfoEvent("device discovered", device.getTargetAddress(), mContext);
    }

    @Override
    public void onRssiUpdate(MGPeripheral device, int rssi) {

    }

    @Override
    public void onDeviceConnect(MGPeripheral device) {
        Timber.d("onDeviceConnect > sender : " + device.getTargetAddress());
    }

    @Override
    public void onDeviceDisconnect(MGPeripheral device, String address, int i) {
        // Energy capsules never raise the out-of-range alert or the error report.
        if(isEnergyCapsule(address)){
            return;
        }

        // With the out-of-range preference on, every disconnect of a non-capsule band shows the
        // alert, whatever status code it came with.
        if(isBleOutOfRange()){
            showPhoneAlert(PhoneAlertManager.AlertType.OUT_OF_RANGE);
        }

        // Status code 133 is logged and reported to analytics with the address; other codes are
        // not reported.
        if(i == 133){
            Timber.e("bt error 133");
            UtilFlurryLogger.sendErrorEvent("bt error 133", address, mContext);
        }
    }

    @Override
    public void onConnectTimeOut(MGPeripheral mgPeripheral) {
        Timber.e("connect device timeout");
        UtilFlurryLogger.sendErrorEvent("connect device timeout", mPD.getTargetDeviceMac(), mContext);
    }

    @Override
    public void onScanDeviceNotFound(MGPeripheral mgPeripheral) {
        UtilFlurryLogger.sendErrorEvent("device not found", mContext);
    }

    @Override
    public void onDeviceReady(MGPeripheral device) {
        UtilFlurryLogger.sendInfoEvent("device ready", device.getTargetAddress(), mContext);

        // A ready band gets the full settings push; energy capsules are skipped.
        if(!isEnergyCapsule(device.getTargetAddress())){
            setupDevicePowerWatch();
        }
    }

    @Override
    public void onSmartKeyTrigger() {
        Timber.i("onSmartKeyTrigger > isCameraVisible : " + MXWApp.isCameraVisible());

        // While the camera screen is visible the band's key acts as a shutter; otherwise it rings
        // the phone only when find-phone is enabled.
        if (MXWApp.isCameraVisible()) {
            EventBus.getDefault().post(new DeviceEvent(DeviceEvent.EventType.CameraTrigger));
        } else {
            if (mSharedPref.isFindPhoneEnable()) {
                showPhoneAlert(PhoneAlertManager.AlertType.FIND_PHONE);
            }
        }
    }

    @Override
    public void onSyncProgressUpdate(int i, int i2) {

    }

    @Override
    public void onSyncFinish() {
        UtilFlurryLogger.sendInfoEvent("device onSyncFinish", mContext);
    }

    @Override
    public void onSyncFail() {
        UtilFlurryLogger.sendErrorEvent("device onSyncFail", mContext);
    }

    @Override
    public void onAttributeRead(AttributeType attributeType, AttributeValue attributeValue) {
        Timber.d("onAttributeRead > " + attributeType + " | " + attributeValue);
        // Each attribute type updates its own target, and types not listed here are only logged.
        switch (attributeType) {

            case BATTERY_LEVEL:
                int batteryLevel = attributeValue.toInt();
                mSharedPref.setTargetDeviceBattery(batteryLevel);

                // Example: readings 19 then 18 raise one alert, a reading of 25 clears the flag,
                // and a later 15 alerts again.
                if (batteryLevel < LOW_BATTER_LEVEL) {
                    if (!mIsLowBattery) {
                        showPhoneAlert(PhoneAlertManager.AlertType.LOW_BATTERY);
                    }

                    mIsLowBattery = true;
                } else {
                    mIsLowBattery = false;
                }
                break;

            case FW_REVISION:
                // Each revision or serial read is stored in memory and written to the database
                // entry at once, so a full information read writes the entry once per attribute.
                mDeviceHardware.FWRevision = attributeValue.toString();
                updateDeviceInformation();
                break;

            case HW_REVISION:
                mDeviceHardware.HWRevision = attributeValue.toString();
                updateDeviceInformation();
                break;

            case SW_REVISION:
                mDeviceHardware.SWRevision = attributeValue.toString();
                updateDeviceInformation();
                break;

            case SERIAL_NUMBER:
                mDeviceHardware.SerialNumber = attributeValue.toString();
                updateDeviceInformation();
                break;

            case WRIST_MODE:
                int wristMode = attributeValue.toInt();
                mSharedPref.setTargetDeviceWrist(wristMode);
                break;

            case CURRENT_HOUR_ENERGY:
                // Live fitness values go only to the current listener; with none set they are
                // dropped.
                if(mFitnessUpdateListener != null){
                    mFitnessUpdateListener.onMoveUpdate(attributeValue.toInt());
                }
                break;

            case CURRENT_HOUR_STEP:
                if(mFitnessUpdateListener != null){
                    mFitnessUpdateListener.onStepUpdate(attributeValue.toInt());
                }

                break;

            case CURRENT_HEART_RATE:
                if(mFitnessUpdateListener != null){
                    mFitnessUpdateListener.onHrmUpdate(attributeValue.toInt());
                }

                break;
        }
    }

    private void updateDeviceInformation(){
        DeviceData deviceData = mPD.getUserDeviceByAddress(mPD.getTargetDeviceMac());
        // Without a database entry for the target address nothing is saved, but the values stay in
        // mDeviceHardware and are written with the next successful read.
        if(deviceData == null){
            Timber.d(("updateDeviceInformation(): device not find, mac: %s"), mPD.getTargetDeviceMac());
            return;
        }

        // Only non-empty values overwrite the record, so fields not yet read keep their stored
        // values.
        if(!mDeviceHardware.FWRevision.isEmpty()){
            Timber.d(("updateDeviceInformation(): FWRevision: %s"), mDeviceHardware.FWRevision);
            deviceData.fwRevision = mDeviceHardware.FWRevision;
        }

        if(!mDeviceHardware.HWRevision.isEmpty()){
            Timber.d(("updateDeviceInformation(): HWRevision: %s"), mDeviceHardware.HWRevision);
            deviceData.hwRevision = mDeviceHardware.HWRevision;
        }

        if(!mDeviceHardware.SWRevision.isEmpty()){
            Timber.d(("updateDeviceInformation(): SWRevision: %s"), mDeviceHardware.SWRevision);
            deviceData.swRevision = mDeviceHardware.SWRevision;
        }

        if(!mDeviceHardware.SerialNumber.isEmpty()){
            Timber.d(("updateDeviceInformation(): SerialNumber: %s"), mDeviceHardware.SerialNumber);
            deviceData.serialNumber = mDeviceHardware.SerialNumber;
        }

        mPD.updateUserDeviceData(deviceData);
    }

    public void updateHrmScreenMode() {
        mMaxwellBLE.setHrmScreenMode(mSharedPref.getHrmScreenMode());
    }

    public void updateWeatherData() {
        UtilCalendar initTime = new UtilCalendar(null);
        // Weather is looked up from the start time that UtilCalendar's getFirstSecondBDay yields,
        // given as a Unix time.
        long startTime = initTime.getFirstSecondBDay().getUnixTime();
        List<WeatherSimpleData> weatherSimpleDataList = mPD.getWeatherSimpleDataListByDate(startTime, 0);

        // The tracker is called only with a non-empty list; an empty result is logged and nothing
        // is sent.
        if (weatherSimpleDataList.size() > 0) {
            UtilFlurryLogger.sendInfoEvent("set weather data", mContext);
            mMaxwellBLE.setWeatherDataList(weatherSimpleDataList);
        } else {
            Timber.d("no weather data to set");
            UtilFlurryLogger.sendInfoEvent("no weather data to set", mContext);
        }
    }

    public void updateModeSwitch() {
        mMaxwellBLE.setDeviceModeSwitch(mSharedPref.getModeSwitchConfig());
    }

    public void setEnableShowSyncLabel(boolean enable) {
        mMaxwellBLE.enableShowSyncLabel(enable);
    }

    public boolean isSupportGoMore(){
        return mMaxwellBLE.isSupportGoMore();
    }

    /**
     * Inner class holding the latest revision and serial strings read from the band; all fields
     * start empty rather than null, so the isEmpty checks in updateDeviceInformation work before
     * any read.
     */
    public class DeviceHardware {
        public String FWRevision = "";
        public String HWRevision = "";
        public String SWRevision = "";
        public String SerialNumber = "";
    }
}
