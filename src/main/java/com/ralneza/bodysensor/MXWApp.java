/*
 * Holds process-wide statics: the application context, the activity now in front, and the time of
 * the last accepted tap. The static pass-throughs each call BleDeviceModel.getInstance(), so they
 * depend on onCreate having run its setup first. Each capability check looks up the device type by
 * address and combines a compile-time build flag with membership in the device sets, so a disabled
 * flag turns a feature off for every device.
 */
package com.ralneza.bodysensor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.listener.OnFitnessUpdateListener;
import com.ralneza.bodysensor.listener.OnGoMoreCheckSumInitListener;
import com.ralneza.bodysensor.log.ReleaseTree;
import com.ralneza.bodysensor.weather.WeatherScheduleTask;
import com.ixvanix.bluetooth.MGPeripheral.DeviceType;

import java.util.EnumSet;

import timber.log.Timber;

/**
 * The Application. It sets up logging, analytics, the preferences, the database and the one
 * BleDeviceModel, and answers for the target device: its static methods pass through to
 * BleDeviceModel, and the capability answers come from the device type and the build's flags.
 */
public class MXWApp extends Application {
    public static final boolean ENABLE_HRM_MEASUREMENT_FREQUENCY = BuildConfig.HEART_RATE_FEATURE_ENABLED;

    /**
     * A second tap within this many milliseconds of the last accepted one is dropped.
     */
    private static final long CLICK_INTERVAL = 500;

    /**
     * The watches that take notifications and calls in chunks with the app name apart (SID2 style)
     * and have the bio measurements.
     */
    private static final EnumSet<DeviceType> SID2_DEVICES = EnumSet.of(DeviceType.SID2, DeviceType.GLS2,
            DeviceType.K4, DeviceType.GLK4, DeviceType.TELY, DeviceType.SID2_GOMORE, DeviceType.GLS2_GOMORE,
            DeviceType.K4_GOMORE, DeviceType.GLK4_GOMORE, DeviceType.TELY_GOMORE);
    /**
     * Bands with heart rate that do not use the SID2 message style; hasHeartRateFeature accepts a
     * device from either set.
     */
    private static final EnumSet<DeviceType> HEART_RATE_DEVICES = EnumSet.of(DeviceType.HEART_RATE,
            DeviceType.E2H, DeviceType.E2HB, DeviceType.E3H, DeviceType.E3HB, DeviceType.E3HP, DeviceType.E4);

    /**
     * Return codes of byDevicesSendMessage.
     */
    private static final int MESSAGE_SID2 = 1;
    private static final int MESSAGE_E4 = 2;
    private static final int MESSAGE_OLD_DEVICE = 3;

    private static Context sContext;
    private static Activity sResumedActivity;
    /**
     * Starts one interval in the past, so the first tap after launch is never treated as too fast,
     * even while elapsedRealtime is still below 500.
     */
    private static long sLastClickTime = -CLICK_INTERVAL;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getAppContext already works for everything set up below.
        sContext = this;

        if (BuildConfig.DEBUG) {
            // Debug builds log everything to logcat; release builds hand their logs to
            // ReleaseTree.
            Timber.plant(new Timber.DebugTree());
        } else {
            Timber.plant(new ReleaseTree());
        }

        BaseProductFlavors flavors = ProductFlavors.getInstance();
        // Analytics starts only for flavors that carry an API key.
        if (flavors.hasFlurryAPIKey()) {
            new FlurryAgent.Builder().withLogEnabled(BuildConfig.DEBUG).build(this, flavors.getFlurryApiKey());
        }

        // The database migrations read the preferences, and BleDeviceModel reads both.
        SharedPrefWrapper.initInstance(this);
        DBProgramData.init(this);
        BleDeviceModel.initInstance(this);
        // the weather updates every 10 minutes from the first start on, not only after a reboot
        WeatherScheduleTask.setAlarm(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Tracks the activity in front, so the static checks below can tell which screen
                // is visible without the caller passing one in.
                sResumedActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // The identity check stops an older activity's pause from clearing a newer
                // activity that has already resumed.
                if (sResumedActivity == activity) {
                    sResumedActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Context getAppContext() {
        return sContext;
    }

    public void setOnFitnessMoveListener(OnFitnessUpdateListener listener) {
        // An instance method, unlike the static forwarders, so callers need the Application
        // object; it just forwards to BleDeviceModel.
        BleDeviceModel.getInstance().setOnFitnessMoveListener(listener);
    }

    public static boolean isMainActivityResumed() {
        // False while no activity is resumed, because instanceof on null is false.
        return sResumedActivity instanceof MainActivity;
    }

    /**
     * The camera screen (PhotoShareActivity) is in front, so the band's smart key works as its
     * shutter.
     */
    public static boolean isCameraVisible() {
        return sResumedActivity instanceof PhotoShareActivity;
    }

    public static boolean isClickFast(View view) {
        // elapsedRealtime counts from boot and ignores wall-clock changes, so changing the clock
        // cannot affect the tap window.
        long now = SystemClock.elapsedRealtime();
        // Example: with a tap accepted at 10,000 ms, a tap at 10,300 is dropped and does not move
        // sLastClickTime, so a tap at 10,500 is accepted.
        if (now - sLastClickTime < CLICK_INTERVAL) {
            return true;
        }
        // Only accepted taps restart the window, so tapping every 300 ms lets every other tap
        // through (0, 600, 1200 and so on).
        sLastClickTime = now;
        return false;
    }

    // BleDeviceModel
    public static boolean isDeviceReady() {
        // The forwarders below all reach the single BleDeviceModel and assume that initInstance in
        // onCreate has run.
        return BleDeviceModel.getInstance().isDeviceReady();
    }

    public static void connectDevice(String mac, int interval, int delay) {
        BleDeviceModel.getInstance().connectDevice(mac, interval, delay);
    }

    public static boolean initBleAutoConnection(String mac) {
        return BleDeviceModel.getInstance().initBleAutoConnection(mac);
    }

    public static void resetDevice() {
        BleDeviceModel.getInstance().resetDevice();
    }

    public static void resetDeviceSystem() {
        BleDeviceModel.getInstance().resetDeviceSystem();
    }

    public static void configUserSetting() {
        BleDeviceModel.getInstance().configUserSetting();
    }

    public static void goMoreSetting(OnGoMoreCheckSumInitListener listener) {
        BleDeviceModel.getInstance().goMoreSetting(listener);
    }

    public static boolean isSupportGoMore() {
        return BleDeviceModel.getInstance().isSupportGoMore();
    }

    public static void readDeviceInformation() {
        BleDeviceModel.getInstance().readDeviceInformation();
    }

    public static void SetDeviceFunction() {
        BleDeviceModel.getInstance().SetDeviceFunction();
    }

    public static void setReminderData(int index, int enable, int hour, int minute, int repeat, String tag) {
        BleDeviceModel.getInstance().setReminderData(index, enable, hour, minute, repeat, tag);
    }

    public static void setHeartRateMeasurementFrequency(int frequency) {
        BleDeviceModel.getInstance().setHeartRateMeasurementFrequency(frequency);
    }

    public static void phoneNotification(String phoneNumber) {
        BleDeviceModel.getInstance().phoneNotification(phoneNumber);
    }

    public static void setCalibrationSetting(int mode, int systolicA, int diastolicA, int systolicB, int diastolicB) {
        BleDeviceModel.getInstance().configCalibrationSetting(mode, systolicA, diastolicA, systolicB, diastolicB);
    }

    public static DeviceType getDeviceType(String mac) {
        return BleDeviceModel.getInstance().getDeviceType(mac);
    }

    // device capabilities
    public static boolean hasBioFeature(String mac) {
        // Needs both the build flag and a SID2-style type; a null type is not in the EnumSet, so
        // it gives false.
        return BuildConfig.BIO_FEATURE_ENABLED && SID2_DEVICES.contains(getDeviceType(mac));
    }

    public static boolean hasHeartRateFeature(String mac) {
        DeviceType type = getDeviceType(mac);
        // Heart-rate bands and SID2-style watches both qualify, but only when the build enables
        // the feature.
        return BuildConfig.HEART_RATE_FEATURE_ENABLED && (HEART_RATE_DEVICES.contains(type) || SID2_DEVICES.contains(type));
    }

    public static boolean hasContinueHrm(String mac) {
        // Adds a second flag on top of hasHeartRateFeature, so the graph needs both flags and a
        // capable device.
        return BuildConfig.CONTINUE_HRM_GRAPH_ENABLED && hasHeartRateFeature(mac);
    }

    public static boolean hasBgMeasureHeartRateFeature(String mac) {
        return BuildConfig.BG_HEART_RATE_BG_FEATURE_ENABLED && hasHeartRateFeature(mac);
    }

    /**
     * Devices of the E4 structure measure heart rate at intervals of time (new_measurement_frequency).
     */
    public static boolean isTimeBase(String mac) {
        return BleDeviceModel.getInstance().extendE4Structure(mac);
    }

    /**
     * How an incoming call reaches the device: 1 (SID2 style) sends the caller and the label apart,
     * 2 (E4) joins them, 3 (older devices) uses phoneNotification.
     */
    public static int byDevicesSendMessage(String mac) {
        DeviceType type = getDeviceType(mac);
        // SID2 membership is tested first, and E4 is not in that set. For example, a GLK4 address
        // gives 1, an E4 gives 2 and an E2H gives 3.
        if (SID2_DEVICES.contains(type)) {
            return MESSAGE_SID2;
        }
        return type == DeviceType.E4 ? MESSAGE_E4 : MESSAGE_OLD_DEVICE;
    }

    /**
     * true when the device takes a notification's app name as its own message (index 2).
     */
    public static boolean byDevicesSendNotification(String mac) {
        return SID2_DEVICES.contains(getDeviceType(mac));
    }

    public static int getDeviceImageResId(String mac) {
        // Only the energy capsule has its own picture; every other type, including null, gets the
        // watch picture.
        return getDeviceType(mac) == DeviceType.ENERGY_CAPSULE ? R.drawable.device_type_capsule : R.drawable.device_type_watch;
    }
}
