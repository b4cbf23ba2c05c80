/*
 * Acts as the single app-facing entry point for a family of Bluetooth fitness watches. It keeps
 * one lazily created instance, picks a model-specific MGActivityTrackerImpl when a peripheral
 * connects, and forwards app requests to it. Nearly every command is wrapped in a Runnable posted
 * to mShortTaskHandler, while sync, weather upload, firmware updates and GoMore server calls go to
 * mLongTaskHandler. Most of these runnables re-check isReady() when they run and quietly drop the
 * request otherwise. Listener notifications are posted through mHandler, and GoMore credentials
 * fetched from the network are stored in public fields and pushed to the device in 17-byte chunks.
 */
package com.ixvanix.bluetooth.activitytracker;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.util.Base64;

import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.type.GenderType;
import com.ixvanix.bluetooth.command.battery_service.BatteryStatus;
import com.ixvanix.bluetooth.command.gomore.network_api.GoMoreApiService;
import com.ixvanix.bluetooth.command.gomore.network_api.GoMoreCalculateResult;
import com.ixvanix.bluetooth.command.gomore.network_api.InitWorkDataCallback;
import com.ixvanix.bluetooth.command.gomore.sport.data.GoMoreExerciseCountsData;
import com.ixvanix.bluetooth.dao.Device;
import com.ixvanix.bluetooth.dfu.mtk.DeviceUpdaterListener;
import com.ixvanix.bluetooth.rawdata.InstantRawDateListener;
import com.ixvanix.bluetooth.util.UtilLog;
import com.ixvanix.bluetooth.weather.WeatherSimpleData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extends MGPeripheral, whose handlers and mDBManager it uses, and implements MGActivityTrackerApi
 * mostly by delegating to mActivityTrackerImpl.
 */
public class MGActivityTracker extends MGPeripheral implements MGActivityTrackerApi {

    /**
     * The one shared instance; it stays null until getInstance(Context) is first called, so
     * getInstance() returns null before that.
     */
    private static MGActivityTracker sInstance;
    /**
     * Model-specific worker created in onPeripheralConnect; it is null until the first connection
     * and is not cleared on disconnect, so the isReady() checks in the queued tasks are what gate
     * its use.
     */
    private MGActivityTrackerImpl mActivityTrackerImpl;
    /**
     * Listener sets are backed by ConcurrentHashMap, so they can be iterated on mHandler while
     * other threads add or remove entries; a listener added twice is stored once, and a null
     * listener cannot be added because ConcurrentHashMap rejects null keys.
     */
    private Set<MGActivityTrackerListener> mActivityTrackerListeners =
            Collections.newSetFromMap(new ConcurrentHashMap<MGActivityTrackerListener, Boolean>());
    private Set<MGRealTimeHeartRateListener> mRealTimeHeartRateListeners =
            Collections.newSetFromMap(new ConcurrentHashMap<MGRealTimeHeartRateListener, Boolean>());
    /**
     * Non-null only while periodic battery reads are running; setBatteryLevelNotification uses it
     * both as the handle to cancel and as the guard against starting a second timer.
     */
    private Timer mBatteryLevelReadingTimer;
    /**
     * Flipped on each battery report below 20 percent in onBatteryLevelUpdate; reports of 20 or
     * more leave it unchanged.
     */
    private boolean isLowBatteryAlertTriggered;
    /**
     * Persistence callback supplied through setDBDelegate and handed out by getDelegate; it is
     * null if setDBDelegate was never called.
     */
    private MGActivityTrackerDBDelegate mDelegate;
    /**
     * Firmware-update listeners; the updaterMtkDevice methods start one update call per entry, and
     * getDeviceUpdaterListener returns one of them.
     */
    private Set<DeviceUpdaterListener> mDeviceUpdaterListener =
            Collections.newSetFromMap(new ConcurrentHashMap<DeviceUpdaterListener, Boolean>());
    /**
     * Model code read from the stored Device on connect. It starts at 0 and keeps its previous
     * value when the address has no stored Device, and it drives both the implementation choice
     * and the ANCS decision in deviceReady.
     */
    private int deviceModel = 0;
    /**
     * Sent with every GoMore server request; it is not assigned within this class, so callers set
     * it before using the GoMore methods.
     */
    public String device_id;
    /**
     * Reported by isSupportGoMore; it stays false unless code outside this class sets it.
     */
    public boolean hasGoMore = false;
    /**
     * Reported by isInitGoMoreDataComplete; both GoMore failure callbacks reset it to false.
     */
    public boolean SetGoMoreCheckSumCommandFinish;
    /**
     * This field and the next three hold the values from the last successful GoMore server reply,
     * overwritten by each goMoreReturnParameter callback.
     */
    public String secret_key;
    public String checksum_01;
    public String token;
    public String user_id;
    /**
     * Read back through isEnableShowSyncLabel; it defaults to true and is set directly on the
     * caller's thread, without posting to a handler.
     */
    private boolean mEnableShowSyncLabel = true;

    /**
     * Cleared to null at every connect, so no value from an earlier connection carries over.
     */
    public Date earliestDate;

    /**
     * Private, so that instances only come from getInstance.
     */
    private MGActivityTracker(Context context)
    {
        super(context);
        // The inherited UUID array is replaced with one constant per supported watch or capsule
        // model, including the B06x variants and A203.
        sServiceUuids = new UUID[]{
            	UUID_POWER_WATCH_1A2B, 
            	UUID_POWER_WATCH_3A4B, 
            	UUID_ENERGY_CAPSULE_4C2D, 
            	UUID_POWER_WATCH_A000,
            	UUID_POWER_WATCH_A001, 
            	UUID_POWER_WATCH_A100, 
            	UUID_POWER_WATCH_A101, 
            	UUID_POWER_WATCH_A200, 
            	UUID_POWER_WATCH_A201, 
                UUID_POWER_WATCH_A202, 
                UUID_POWER_WATCH_A300,
                UUID_E4_WATCH_B000, 
                UUID_SID2_WATCH_B001, 
                UUID_GLS2_WATCH_B002, 
                UUID_K4_WATCH_B003,
                UUID_GLK4_WATCH_B004, 
                UUID_TELY_WATCH_B005,
                UUID_SID2_WATCH_B061,
                UUID_GLS2_WATCH_B062,
                UUID_K4_WATCH_B063,
                UUID_GLK4_WATCH_B064,
                UUID_TELY_WATCH_B065,
                UUID_POWER_WATCH_A203
            };
    }

    /**
     * Creates the instance on the first call only; later calls return the same object and ignore
     * their context argument.
     */
    public static MGActivityTrackerApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MGActivityTracker(context);
        }
        return sInstance;
    }

    /**
     * Returns null if the Context overload has never been called.
     */
    public static MGActivityTrackerApi getInstance() { return sInstance; }

    @Override
    public void registerActivityTrackerListener(MGActivityTrackerListener listener)
    {
        // Set semantics: registering the same listener twice still delivers each event to it once.
        mActivityTrackerListeners.add(listener);
    }

    @Override
    public void unregisterActivityTrackerListener(MGActivityTrackerListener listener)
    {
        mActivityTrackerListeners.remove(listener);
    }

    @Override
    public void registerRealTimeHeartRateListener(MGRealTimeHeartRateListener listener)
    {
        mRealTimeHeartRateListeners.add(listener);
    }

    @Override
    public void unregisterRealTimeHeartRateListener(MGRealTimeHeartRateListener listener)
    {
        mRealTimeHeartRateListeners.remove(listener);
    }

    @Override
    public void registerDeviceUpdaterListener(DeviceUpdaterListener listener)
    {
        mDeviceUpdaterListener.add(listener);
    }

    @Override
    public void unregisterDeviceUpdaterListener(DeviceUpdaterListener listener)
    {
        mDeviceUpdaterListener.remove(listener);
    }

    /**
     * Returns whichever listener the set's iterator yields first, or null when none is registered;
     * with several listeners the choice does not follow registration order.
     */
    @Override
    public DeviceUpdaterListener getDeviceUpdaterListener()
    {
        Iterator<DeviceUpdaterListener> iterator = mDeviceUpdaterListener.iterator();
        if (iterator.hasNext())
            return iterator.next();
        else
            return null;
    }

    /**
     * Weather is sent only when an implementation exists and reports hasWeatherFeature, and the
     * list must hold exactly 8 entries; any other size logs an error and sends nothing.
     */
    @Override
    public void setWeatherDataList(final List<WeatherSimpleData> weatherSimpleDataList) {

        // checked on the caller's thread; before any connect there is no implementation and the
        // list is ignored
        if(mActivityTrackerImpl == null || !mActivityTrackerImpl.hasWeatherFeature)
            return;

        if (weatherSimpleDataList == null || weatherSimpleDataList.size() == 0) {
            UtilLog.e(
                    "setWeatherDataList parameter error: list should not be empty");
            return;
        }

        // Example: a 7-entry list is logged and dropped here; only a list of size 8 reaches the
        // handler.
        if(weatherSimpleDataList!= null && weatherSimpleDataList.size()!=8)
        {
            UtilLog.e(
                    "setWeatherDataList parameter error: list size is not valid" );
            return;
        }

        // The upload goes to the long-task handler and is skipped if the device is no longer ready
        // when it runs; a false result from the implementation is only logged.
        mLongTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    boolean result = mActivityTrackerImpl.setWeatherDataList(weatherSimpleDataList);
                    if (!result) {
                        UtilLog.e("setWeatherDataList fail...");
                    }
                }
            }
        });
    }

    @Override
    public void setDBDelegate(MGActivityTrackerDBDelegate delegate)
    {
        this.mDelegate = delegate;
    }

    /**
     * Full data sync is posted to the long-task handler like other lengthy work.
     */
    @Override
    public void sync()
    {
        mLongTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked when the task runs, so a sync requested while disconnected
                // is dropped rather than deferred until the next connection.
                if (!isReady())
                    return;

                mActivityTrackerImpl.sync();
            }
        });
    }

    /**
     * Same pattern as the other short commands: queued on mShortTaskHandler and discarded if
     * isReady() is false at run time.
     */
    @Override
    public void syncTime() {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.syncTime();
                }
            }
        });
    }

    @Override
    public void syncExercise()
    {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady())
                    mActivityTrackerImpl.syncExercise();
            }
        });

    }

    @Override
    public void findDevice() {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.findDevice();
                }
            }
        });
    }

    /**
     * The mode value is passed to the implementation without any check here.
     */
    @Override
    public void setBioRawDataMode(final int mode) {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.setBioRawDataMode(mode);
                }
            }
        });
    }

    @Override
    public void resetDevice() {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.resetDevice();
                }
            }
        });
    }

    @Override
    public void resetDeviceSystem() {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.resetDeviceSystem();
                }
            }
        });
    }

    @Override
    public void phoneNotification(final String displayName) {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.phoneNotification(displayName);
                }
            }
        });
    }

    /**
     * Steps, goal type and alarm flag are captured as finals, so the queued task uses the values
     * from this call.
     */
    @Override
    public void setGoal(final int steps, final GoalType type, final boolean isAlarmOn) {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady())
                    mActivityTrackerImpl.setGoal(steps, type,isAlarmOn);
            }
        });
    }

    @Override
    public void notifyOutOfRange() {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.notifyOutOfRange();
                }
            }
        });
    }

    @Override
    public void setLinkLossIndicator(final boolean isFar)
    {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.setLinkLossIndicator(isFar);
                }
            }
        });
    }

    @Override
    public void setBleOutOfRange(final boolean isFar) {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.setBleOutOfRange(isFar);
                }
            }
        });
    }

    /**
     * Only the array reference is captured, so changes the caller makes to the array before the
     * task runs are what gets sent.
     */
    @Override
    public void setAdvertisingAdditionalData(final byte[] companyIdBytes)
    {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.setAdvertisingAdditionalData(companyIdBytes);
                }
            }
        });
    }

    @Override
    public void configSystemSetting(final UnitType unitType,
                                    final LanguageType lang, final boolean isSmartAlertOn) {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.configSystemSetting(unitType, lang, isSmartAlertOn);
                }
            }
        });
    }

    /**
     * All seven profile values are forwarded unchanged; no range checks happen at this level.
     */
    @Override
    public void configUserSetting(final int strideInCm, final int weightInKg, final int age, final int heightInCm, final GenderType genderType, final int maxHR, final int restHR) {

        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.configUserSetting(strideInCm, weightInKg, age, heightInCm, genderType, maxHR, restHR);
                }
            }
        });

    }

    @Override
    public void configCalibrationSetting(final int stressThreshold, final int bloodPressureA, final int bloodPressureB,
                                         final int relaxThreshold, final int maxThreshold) {

        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.configCalibrationSetting(stressThreshold, bloodPressureA, bloodPressureB, relaxThreshold, maxThreshold);
                }
            }
        });

    }

    /**
     * The Date and AlertTime arguments are captured by reference, so mutating them before the
     * queued task runs changes what is sent.
     */
    @Override
    public void configAlertSetting(final int weeklyAlertSetting, final AlertTime weeklyAlertStartTime,
                                   final Date task1StartTime, final Date task2StartTime,
                                   final Date task3StartTime, final boolean isMoveAlertOn,
                                   final AlertTime moveAlertStartTime, final AlertTime moveAlertEndTime) {

        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.configAlertSetting(weeklyAlertSetting, weeklyAlertStartTime, task1StartTime, task2StartTime, task3StartTime, isMoveAlertOn, moveAlertStartTime, moveAlertEndTime);
                }
            }
        });

    }

    @Override
    public void configTimeFormat(final TimeFormatType type) {

        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.configTimeFormat(type);
                }
            }
        });
    }

    @Override
    public void readCurrentHourlyActivityData() {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.readCurrentHourlyActivityData();
                }
            }
        });
    }

    /**
     * startDate and length are forwarded unchanged, with no range check here.
     */
    @Override
    public void readBioRawData(final Date startDate, final int length) {

        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.readBioRawData(startDate, length);
                }
            }
        });
    }

	/**
	 * This overload calls the implementation's no-argument setInstantRawData; the next one passes
	 * a listener through.
	 */
	@Override
    public void setInstantRawData() {

        mShortTaskHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isReady()) {
					mActivityTrackerImpl.setInstantRawData();
				}
			}
		});
    }

	@Override
    public void setInstantRawData(final InstantRawDateListener instantRawDateListener) {

        mShortTaskHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isReady()) {
					mActivityTrackerImpl.setInstantRawData(instantRawDateListener);
				}
			}
		});

    }
	
	/**
	 * The notification content arrives already encoded as bytes and is forwarded with messageId to
	 * setNotificationMessageData.
	 */
	@Override
	public void setNotificationMessage(final byte[] messages, final int messageId) {
		mShortTaskHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isReady()) {
					mActivityTrackerImpl.setNotificationMessageData(messages, messageId);
				}
			}
		});
    }
	
	/**
	 * Same as setNotificationMessage but forwarded to setPhoneNotificationMessageData.
	 */
	@Override
	public void setPhoneNotificationMessage(final byte[] messages, final int messageId) {
		mShortTaskHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isReady()) {
					mActivityTrackerImpl.setPhoneNotificationMessageData(messages, messageId);
				}
			}
		});
    }

     @Override
    public void setModeConfig(final int[] enable) {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.setModeConfig(enable);
                }
            }
        });
    }

    /**
     * Despite the generic name, this only calls setBpMeasureFunctionRate on the implementation.
     */
    @Override
    public void setDeviceFunction(){
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.setBpMeasureFunctionRate();
                }
            }
        });
    }

    @Override
    public void readCurrentHeartRateData() {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.readCurrentHeartRateData();
                }
            }
        });
    }

    @Override
    public void readBioBpData(final int length) {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.readBioBpData(length);
                }
            }
        });
    }

    @Override
    public void readBioHrvData(final int length) {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.readBioHrvData(length);
                }
            }
        });
    }

    /**
     * Takes a battery percentage, runs it through notifyBatteryLevelUpdated, then toggles the
     * low-battery flag for readings under 20.
     */
    public void onBatteryLevelUpdate(int percent) {
        notifyBatteryLevelUpdated(percent);

        // Example: readings 15, 12, 30 and 10 leave the flag true, false, unchanged (false), then
        // true.
        if (percent < 20) {
            if (!isLowBatteryAlertTriggered) {
                isLowBatteryAlertTriggered = true;
            } else {
                isLowBatteryAlertTriggered = false;
            }
        }

    }

    public MGActivityTrackerDBDelegate getDelegate()
    {
        return mDelegate;
    }

    /**
     * Each notify method posts one runnable to mHandler that calls every listener registered at
     * the time it runs.
     */
    public void notifySmartKeyTrigger()
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MGActivityTrackerListener listener : mActivityTrackerListeners) {
                    listener.onSmartKeyTrigger();
                }
            }
        });
    }

    /**
     * Heart-rate readings go only to the real-time heart-rate listeners, not to the activity
     * listeners.
     */
    public void notifyRealTimeHeartRate(final int heartRate)
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MGRealTimeHeartRateListener listener : mRealTimeHeartRateListeners) {
                    listener.onReceiveRealTimeHeartRate(heartRate);
                }
            }
        });
    }

    /**
     * Runs on each connection: after the base class handles the GATT, the stored Device for this
     * address decides which implementation subclass is created.
     */
    @Override
    protected void onPeripheralConnect(BluetoothGatt mGatt) {
        super.onPeripheralConnect(mGatt);
        earliestDate = null;

        // The Bluetooth address is the lookup key into mDBManager.
        String deviceAddress = mGatt.getDevice().getAddress();
        UtilLog.d(String.format("onPeripheralConnect get device by address: %s", deviceAddress));
        Device device = mDBManager.getDevice(deviceAddress);
        UtilLog.d("Device: " +device);
        // Without a stored Device the previous deviceModel is kept, which is 0 on a fresh
        // instance.
        if (device != null)
        	deviceModel = device.getModel();
        UtilLog.d("Device model: " +deviceModel);

        // Each connect builds a new implementation object, replacing the one from any earlier
        // connection.
        DeviceModel dm = DeviceModel.getDeviceModel(deviceModel);
        switch (dm) {
            case POWER_WATCH_1A2B:
                mActivityTrackerImpl = new MGActivityTrackerImpl1A2B(this);
                break;

            case POWER_WATCH_3A4B:
                mActivityTrackerImpl = new MGActivityTrackerImpl3A4Bv1(this);
                break;

            case ENERGY_CAPSULE_4C2D:
                mActivityTrackerImpl = new MGActivityTrackerImpl4C2D(this);
                break;

            case HEART_RATE:
                mActivityTrackerImpl = new MGActivityTrackerImplP02(this);
            	break;

            case POWER_WATCH_A000:
            	mActivityTrackerImpl = new MGActivityTrackerImplA000(this);
            	break;
            	
            case POWER_WATCH_A100:
            	mActivityTrackerImpl = new MGActivityTrackerImplA100(this);
            	break;
            	
            case POWER_WATCH_A101:
            	mActivityTrackerImpl = new MGActivityTrackerImplA101(this);
            	break;
            	
            case POWER_WATCH_A200:
            	mActivityTrackerImpl = new MGActivityTrackerImplA200(this);
            	break;
            	
            // A201 and A202 share one implementation.
            case POWER_WATCH_A201:
            case POWER_WATCH_A202:
            	mActivityTrackerImpl = new MGActivityTrackerImplA201(this);
            	break;
            case POWER_WATCH_A203:
                mActivityTrackerImpl = new MGActivityTrackerImplA203(this);
                break;

            case POWER_WATCH_A300:
            	mActivityTrackerImpl = new MGActivityTrackerImplA300(this);
            	break;
            // All eleven B-series models, including the B06x variants, share
            // MGActivityTrackerImplB000.
            case E4_WATCH_B000:
            case SID2_WATCH_B001:
            case GLS2_WATCH_B002:
            case K4_WATCH_B003:
            case GLK4_WATCH_B004:
            case TELY_WATCH_B005:
            case SID2_WATCH_B061:
            case GLS2_WATCH_B062:
            case K4_WATCH_B063:
            case GLK4_WATCH_B064:
            case TELY_WATCH_B065:

            	mActivityTrackerImpl = new MGActivityTrackerImplB000(this);
            	break;

			// Any model not listed above falls back to the 1A2B implementation.
			default:
				mActivityTrackerImpl = new MGActivityTrackerImpl1A2B(this);
            	break;
        }

    }

    /**
     * Stops the periodic battery-reading timer; the implementation object is left in place for the
     * next connect to replace.
     */
    @Override
    protected void onPeripheralDisconnect(BluetoothGatt gatt, int status) {
        super.onPeripheralDisconnect(gatt, status);
        setBatteryLevelNotification(false);
    }

    /**
     * Order matters: init() queues the implementation's own setup before super.deviceReady() runs,
     * and the ANCS request below is queued after both.
     */
    @Override
    protected void deviceReady() {
        // init() posts without checking isReady(), so it relies on onPeripheralConnect having
        // already created mActivityTrackerImpl.
        init();

        super.deviceReady();

		// B-series watches keep ANCS enabled; all other models disable it

		if (DeviceModel.getDeviceModel(deviceModel) != DeviceModel.E4_WATCH_B000
				&& DeviceModel.getDeviceModel(deviceModel) != DeviceModel.SID2_WATCH_B001
				&& DeviceModel.getDeviceModel(deviceModel) != DeviceModel.GLS2_WATCH_B002
				&& DeviceModel.getDeviceModel(deviceModel) != DeviceModel.K4_WATCH_B003
				&& DeviceModel.getDeviceModel(deviceModel) != DeviceModel.GLK4_WATCH_B004
				&& DeviceModel.getDeviceModel(deviceModel) != DeviceModel.TELY_WATCH_B005
                && DeviceModel.getDeviceModel(deviceModel) != DeviceModel.SID2_WATCH_B061
                && DeviceModel.getDeviceModel(deviceModel) != DeviceModel.GLS2_WATCH_B062
                && DeviceModel.getDeviceModel(deviceModel) != DeviceModel.K4_WATCH_B063
                && DeviceModel.getDeviceModel(deviceModel) != DeviceModel.GLK4_WATCH_B064
                && DeviceModel.getDeviceModel(deviceModel) != DeviceModel.TELY_WATCH_B065)
			disableANCS();
		
    }

	@Override
	public void setMissingCallNumber(final int number, final boolean isPhoneIn) {
		mShortTaskHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isReady()) {
					mActivityTrackerImpl.setMissingCallNumber(number, isPhoneIn);
				}
			}
		});
	}

	@Override
	public void setUnreadMessageNumber(final int numberOfMessage, final boolean isSmsIn) {
		mShortTaskHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isReady()) {
					mActivityTrackerImpl.setUnreadMessageNumber(numberOfMessage, isSmsIn);
				}
			}
		});
	}

	@Override
	public void enableSOS(final boolean enable) {
		mShortTaskHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isReady()) {
					mActivityTrackerImpl.enableSOS(enable);
				}
			}
		});
	}

	@Override
	public void stopNotifyingSOS() {
		mShortTaskHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isReady()) {
					mActivityTrackerImpl.stopNotifySOS();
				}
			}
		});
	}

    /**
     * Maps a raw level to a status: a negative value gives UNKNOWN, 0 to 100 gives NORMAL, 101
     * gives CHARGING, and 102 or higher keeps UNKNOWN.
     */
    private void notifyBatteryLevelUpdated(final int batteryLevel) {
        BatteryStatus status = BatteryStatus.UNKNOWN;

        if (batteryLevel < 0) {
            status = BatteryStatus.UNKNOWN;
        } else if (batteryLevel < 101) {
            status = BatteryStatus.NORMAL;
        } else if (batteryLevel == 101) {
            status = BatteryStatus.CHARGING;
        } else if (batteryLevel != 102) {
            status = BatteryStatus.UNKNOWN;
        }
    }

    /**
     * Unlike the public commands, this queued task has no isReady() check.
     */
    private void init() {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                mActivityTrackerImpl.init();
            }
        });
    }

    /**
     * Both directions are idempotent: enabling while a timer already runs does nothing, and so
     * does disabling when none runs.
     */
    public void setBatteryLevelNotification(final boolean enabled) {
        if (enabled) {
            if (mBatteryLevelReadingTimer == null) {
                // The first read happens immediately (delay 0) and then repeats every 60000 ms;
                // java.util.Timer runs these tasks on its own background thread, not on the
                // handlers.
                mBatteryLevelReadingTimer = new Timer();

                // reads the battery level once a minute
                mBatteryLevelReadingTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        readBatteryLevel();
                    }
                }, 0, 60000L);
            }

        } else {
            if (mBatteryLevelReadingTimer != null) {
                // cancel stops future runs, purge drops the cancelled tasks, and clearing the
                // field lets a later enable create a fresh Timer, since a cancelled Timer cannot
                // schedule again.
                mBatteryLevelReadingTimer.cancel();
                mBatteryLevelReadingTimer.purge();
                mBatteryLevelReadingTimer = null;
            }
        }
    }

    /**
     * Package-private, so sync outcomes can be reported only from within this package.
     */
    void notifySyncFail() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MGActivityTrackerListener listener : mActivityTrackerListeners) {
                    listener.onSyncFail();
                }
            }
        });
    }

    void notifySyncFinish() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MGActivityTrackerListener listener : mActivityTrackerListeners) {
                    listener.onSyncFinish();
                }
            }
        });
    }

    /**
     * Counts are passed through as received; for example, 3 and 10 reach each listener as
     * onSyncProgressUpdate(3, 10).
     */
    void notifyProgressUpdated(final int completedFilesCount, final int totalFilesCount) {
         mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MGActivityTrackerListener listener : mActivityTrackerListeners) {
                    listener.onSyncProgressUpdate(completedFilesCount, totalFilesCount);
                }
            }
        });
    }

	/**
	 * Real-time mode maps onto the implementation's speed calls: disabling calls slowDown and
	 * enabling calls speedUp, the same calls setSlowDown and setSpeedUp make.
	 */
	@Override
    public void disableRealTimeMode() {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                	mActivityTrackerImpl.slowDown();
                }
            }
        });
	}

	@Override
    public void enableRealTimeMode() {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                	mActivityTrackerImpl.speedUp();
                }
            }
        });
	}

	/**
	 * min is forwarded unchanged, with no range check here.
	 */
	@Override
	public void setHeartRateMeasurementFrequency(final int min) {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                	mActivityTrackerImpl.setHeartRateMeasurementFrequency(min);
                }
            }
        });
	}

	/**
	 * Only stores the flag; nothing is sent to the device here.
	 */
	@Override
	public void enableShowSyncLabel(boolean enable) {
		mEnableShowSyncLabel = enable;
	}

	@Override
    public void setHrmScreenMode(final int sec) {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.setHrmScreenMode(sec);
                }
            }
        });
    }
	
	/**
	 * The long is forwarded as a single value to setDeviceModeSwitch.
	 */
	@Override
    public void setDeviceModeSwitch(final long settings) {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    mActivityTrackerImpl.setDeviceModeSwitch(settings);
                }
            }
        });
    }

	@Override
    public void setSpeedUp() {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady())
                	mActivityTrackerImpl.speedUp();
            }
        });
	}

	@Override
    public void setSlowDown() {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady())
                	mActivityTrackerImpl.slowDown();
            }
        });
	}

    /**
     * Forwards to the implementation's readDeviceLogRawData.
     */
    @Override
    public void getDeviceLogRawData() {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady())
                	mActivityTrackerImpl.readDeviceLogRawData();
            }
        });
    }

    /**
     * Public, but also called from deviceReady for non-B-series models; like the other commands it
     * is dropped when not ready.
     */
    public void disableANCS() {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady())
                	mActivityTrackerImpl.disableANCS();
            }
        });
	}

    public boolean isEnableShowSyncLabel() {
    	return mEnableShowSyncLabel;
	}

    /**
     * Forwards the value to setWristModeFrequency.
     */
    @Override
    public void setWristMode(final int Wrist_up_status) {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                    if(isReady())
                mActivityTrackerImpl.setWristModeFrequency(Wrist_up_status);
            }
        });
    }

    /**
     * Unlike the other commands, this runs directly on the caller's thread instead of being
     * queued; when not ready, the listener is not passed on at all.
     */
    @Override
    public void getFotaStatus(DeviceUpdaterListener listener) {
        if (isReady()) {
            mActivityTrackerImpl.getFotaStatus(listener);
        }
    }

    /**
     * Forwards all six values unchanged to setReminderFrequency.
     */
    @Override
    public void setReminderData(final int status, final int no, final int hHour, final int hMin, final int interval, final String text) {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if(isReady())
                mActivityTrackerImpl.setReminderFrequency(status, no, hHour, hMin, interval, text);
            }
        });
    }

    /**
     * For each registered DeviceUpdaterListener, the implementation's updateMtkDevice is called
     * with that listener, so with no listener registered no update starts; this task has no
     * isReady() check.
     */
    @Override
    public void updaterMtkDevice(final byte[] updateFile) {
        mLongTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                    for (DeviceUpdaterListener listener : mDeviceUpdaterListener) {

                        mActivityTrackerImpl.updateMtkDevice(updateFile.length, updateFile, listener);
                }
            }
        });
    }

    /**
     * Folder-path variant with the same one-call-per-listener loop.
     */
    @Override
    public void updaterMtkDevice(final String updateFolderPath) {
        mLongTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceUpdaterListener listener : mDeviceUpdaterListener) {

                    mActivityTrackerImpl.updateMtkDevice(updateFolderPath, listener);
                }
            }
        });
    }

    /**
     * Forwards the date to readActivityPortion.
     */
    @Override
    public void initWithDate(final Date date) {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady())
                    mActivityTrackerImpl.readActivityPortion(date);
            }
        });
    }

    @Override
    public void registerSos() {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady())
                    mActivityTrackerImpl.registerSos();
            }
        });
    }

    @Override
    public boolean isSupportGoMore() {
        return hasGoMore;
    }

    /**
     * Queues one setSecretKey(index, bytes) call on the implementation; the private String
     * overload below calls it once per chunk, then once more with a terminating empty chunk.
     */
    @Override
    public void setSecretKey(final int index, final byte[] byteArray) {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady())
                    mActivityTrackerImpl.setSecretKey(index, byteArray);
            }
        });
    }

    @Override
    public void setCheckSum(final int index, final byte[] byteArray) {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady())
                    mActivityTrackerImpl.setCheckSum(index, byteArray);
            }
        });
    }

    /**
     * Requests GoMore credentials using device_id and the profile strings. On success the callback
     * stores secret_key, checksum_01, token and user_id and pushes the key and checksum to the
     * device.
     */
    @Override
    public void initGoMoreProfileData(final String social_id,
                                      final String user_name,
                                      final String birthday,
                                      final String unit,
                                      final String height_cm,
                                      final String weight_kg,
                                      final String gender,
                                      final String country_code,
                                      final String resting_heartrate,
                                      final String type_id)
    {
        mLongTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                    // Readiness is checked before the request goes out; when the reply arrives,
                    // the private setSecretKey and setCheckSum check it again.
                    if (isReady()) {
                        // A new GoMoreApiService is created for every request.
                        GoMoreApiService goMoreApi = new GoMoreApiService();
                        InitWorkDataCallback callback = new InitWorkDataCallback() {
                            @Override
                            public void goMoreReturnParameter(String secret_key, String checksum_01,
                                                              String user_id, String token) {
                                MGActivityTracker.this.checksum_01 = checksum_01;
                                MGActivityTracker.this.secret_key = secret_key;
                                MGActivityTracker.this.token = token;
                                MGActivityTracker.this.user_id = user_id;
                                // The key is sent before the checksum; each call queues its chunks
                                // on mShortTaskHandler, so all key chunks are queued ahead of the
                                // checksum chunks.
                                setSecretKey(secret_key);
                                setCheckSum(checksum_01);
                            }

                            @Override
                            public void goMoreInitFail() {
                                // Only the flag is reset on failure; credentials stored by an
                                // earlier success are kept.
                                SetGoMoreCheckSumCommandFinish = false;
                            }
                        };
                        // device_id must already be set, because it is sent as the first argument.
                        goMoreApi.initWithProfileData(device_id,
                                social_id,
                                user_name,
                                birthday,
                                unit,
                                height_cm,
                                weight_kg,
                                gender,
                                country_code,
                                resting_heartrate,
                                type_id,
                                callback);
                    }
            }
        });
    }

    /**
     * Same credential flow as initGoMoreProfileData, but it calls updateWorkoutInfo with only
     * social_id, country_code and type_id.
     */
    @Override
    public void updateGoMoreWorkoutInfo(final String social_id,
                                  final String country_code,
                                  final String type_id)
    {
        mLongTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                    if (isReady()) {
                        GoMoreApiService goMoreApi = new GoMoreApiService();
                        InitWorkDataCallback callback = new InitWorkDataCallback() {
                            @Override
                            public void goMoreReturnParameter(String secret_key, String checksum_01,
                                                              String user_id, String token) {
                                MGActivityTracker.this.checksum_01 = checksum_01;
                                MGActivityTracker.this.secret_key = secret_key;
                                MGActivityTracker.this.token = token;
                                MGActivityTracker.this.user_id = user_id;
                                setSecretKey(secret_key);
                                setCheckSum(checksum_01);
                            }

                            @Override
                            public void goMoreInitFail() {
                                SetGoMoreCheckSumCommandFinish = false;
                            }
                        };
                        goMoreApi.updateWorkoutInfo(device_id,
                                social_id,
                                country_code,
                                type_id,
                                callback);
                    }
            }
        });
    }

    @Override
    public boolean isInitGoMoreDataComplete() {
        return SetGoMoreCheckSumCommandFinish;
    }

    // sends the decoded key to the device in 17-byte chunks, followed by an empty chunk
    private void setSecretKey(String secret_key) {
        // Skipped entirely when not ready, so neither chunks nor the terminator are queued.
        if (isReady()) {
            // The server value is Base64 text; the decoded bytes are turned into a String and
            // re-encoded as UTF-8 before chunking.
            String decoded_secret_key = new String (Base64.decode(secret_key, Base64.DEFAULT));
            byte[] byteArray = new byte[0];
            try {
                // If the encoding lookup throws, byteArray stays empty and only the terminating
                // chunk is sent.
                byteArray = decoded_secret_key.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The chunk count rounds up: 40 bytes give 40/17 = 2 plus 1 for the remainder of 6, so
            // 3 chunks, while 34 bytes give exactly 2.
            int bytesNumber = byteArray.length/17;
            if(!(byteArray.length%17==0))
                bytesNumber++;
            byte[] data;
            for(int i =0; i<bytesNumber;i++)
            {
                // The last chunk takes whatever is left: for 40 bytes the ranges are 0-17, 17-34
                // and 34-40, sent with indices 0, 1 and 2.
                data = (i==bytesNumber-1)?Arrays.copyOfRange(byteArray, i*17,byteArray.length):Arrays.copyOfRange(byteArray, i*17,(i+1)*17);
                setSecretKey(i, data);
            }
            // An empty array at index 0 follows the data chunks; for an empty key it is the only
            // thing sent.
            setSecretKey(0, new byte [0]);
        }
    }

    // sends the decoded checksum to the device in 17-byte chunks, followed by an empty chunk
    private void setCheckSum(String check_sum) {
        // Same decoding and chunking as setSecretKey(String), but each chunk goes through
        // setCheckSum(index, bytes).
        if (isReady()) {

            String decoded_check_sum = new String (Base64.decode(check_sum, Base64.DEFAULT));
            byte[] byteArray = new byte[0];
            try {
                byteArray = decoded_check_sum.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int bytesNumber = byteArray.length/17;
            if(!(byteArray.length%17==0))
                bytesNumber++;
            byte[] data;
            for(int i =0; i<bytesNumber;i++)
            {
                data = (i==bytesNumber-1)?Arrays.copyOfRange(byteArray, i*17,byteArray.length):Arrays.copyOfRange(byteArray, i*17,(i+1)*17);
                setCheckSum(i, data);
            }
            setCheckSum(0, new byte [0]);
        }
    }

    /**
     * Uploads a finished workout and its file to the GoMore server; GoMoreApiService delivers the
     * result to goMoreCalculateResult.
     */
    @Override
    public void calculateSport(Context context, final GoMoreExerciseCountsData goMoreExerciseCountsData, final File upFile, final String social_id, final String country_code, final GoMoreCalculateResult goMoreCalculateResult) {

        mLongTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                    if (isReady()) {
                        // A missing file or missing counts data ends the task without calling
                        // goMoreCalculateResult.
                        if (upFile == null || goMoreExerciseCountsData == null)
                            return;

                        GoMoreApiService goMoreApi = new GoMoreApiService();
                        // type_id, breath, muscle, rpe and target_training_effect are sent as
                        // their toString() values, so none of them may be null.
                        goMoreApi.calculateSportData(goMoreExerciseCountsData.type_id.toString(),
                                goMoreExerciseCountsData.startTime,
                                goMoreExerciseCountsData.getSec(),
                                goMoreExerciseCountsData.kcal,
                                goMoreExerciseCountsData.kcal,
                                goMoreExerciseCountsData.getDistanceKm(),
                                goMoreExerciseCountsData.getDistanceMax(),
                                goMoreExerciseCountsData.breath.toString(),
                                goMoreExerciseCountsData.muscle.toString(),
                                goMoreExerciseCountsData.rpe.toString(),
                                device_id,
                                social_id,
                                country_code,
                                goMoreExerciseCountsData.target_training_effect.toString(),
                                upFile,
                                goMoreCalculateResult);
                    }
            }
        });
    }

    /**
     * Variant that identifies the workout by start time and work_id instead of uploading counts
     * and a file.
     */
    @Override
    public void calculateSport(Context context, final Date startTime, final String work_id, final String social_id, final String country_code, final GoMoreCalculateResult goMoreCalculateResult) {
        mLongTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                    if (isReady()) {
                        GoMoreApiService goMoreApi = new GoMoreApiService();
                        goMoreApi.calculateSportData(startTime,
                                work_id,
                                device_id,
                                social_id,
                                country_code,
                                goMoreCalculateResult);
                    }
            }
        });
    }

    /**
     * Forwards recoverTime, trainEffect and maxVo2 to the implementation unchanged.
     */
    @Override
    public void setGoMoreLestSportConfig(final int recoverTime, final float trainEffect, final float maxVo2) {
        mShortTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                    if(isReady())
                mActivityTrackerImpl.setGoMoreLestSportConfig(recoverTime, trainEffect, maxVo2);
            }
        });
    }

}
