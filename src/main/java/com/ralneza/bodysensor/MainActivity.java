/*
 * Owns the sync state that the screens share: mIsSyncing from MXWActivity, mSyncProgress and
 * mIsFitness. triggerDeviceSync starts a sync. Every tracker callback is reposted with
 * runOnUiThread, so progress is computed and endSync clears the flag (on finish, failure or
 * disconnect) on the UI thread. Two listener slots receive events: OnSyncDeviceListener gets all
 * of them, and the DeviceSyncListener gets only the sync icon and progress. The event bus and the
 * tracker listeners are registered in onCreate and removed in onDestroy.
 */
package com.ralneza.bodysensor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.event.DeviceEvent;
import com.ralneza.bodysensor.fragment.FContainerFirst;
import com.ralneza.bodysensor.fragment.FContainerMain;
import com.ralneza.bodysensor.listener.OnActivityResultCallback;
import com.ralneza.bodysensor.listener.OnSyncDeviceListener;
import com.ralneza.bodysensor.sharepreference.RawDataStatusKey;
import com.ixvanix.bluetooth.AdvertisingData;
import com.ixvanix.bluetooth.BTEventListener;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerListener;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

/**
 * The launcher. On the first start it shows the first-start flow (FContainerFirst), afterwards the
 * tabs (FContainerMain). It connects and syncs the target device for the screens and hands the
 * device's connection and sync events on to the registered listeners, on the UI thread.
 */
public class MainActivity extends MXWActivity implements BTEventListener, MGActivityTrackerListener {
    public static final String TAG_CONTAINER_FIRST = "ContainerFirst";
    public static final String TAG_CONTAINER_MAIN = "ContainerMain";
    public static final int RAWDATA_START = 0;
    public static final int RAWDATA_STOP = 1;

    private DBProgramData mPD;
    private SharedPrefWrapper mSharedPref;
    /**
     * The tracker singleton, kept so that onDestroy unregisters from the same object it registered
     * with.
     */
    private MGActivityTrackerApi mMaxwellBLE;

    /**
     * A percentage from 0 to 100, reset to 0 when each sync starts.
     */
    private float mSyncProgress = 0;
    /**
     * Set by prepareFitness and cleared by finishFitness; while it is true, no sync starts.
     */
    private boolean mIsFitness = false;
    private OnSyncDeviceListener mSyncDeviceListener = null;
    private SyncActivityTracker.OnDeviceSyncListener mDeviceSyncListener = null;
    private OnActivityResultCallback mActivityResultListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPD = DBProgramData.getInstance();
        mSharedPref = SharedPrefWrapper.getInstance();
        mMaxwellBLE = getmMaxwellBLE();
        mMaxwellBLE.registerBTEventListener(this);
        mMaxwellBLE.registerActivityTrackerListener(this);
        // Needed for onEventMainThread to receive posted DeviceEvents; it is unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);

        // When the activity is recreated, the fragment manager restores the container it had, so
        // none is added again.
        if (savedInstanceState == null) {
            if (mSharedPref.isAppFirstStart()) {
                final FContainerFirst containerFirst = new FContainerFirst();
                showContainer(containerFirst, TAG_CONTAINER_FIRST);
                if (needUpgradeDB()) {
                    // the database is upgraded by now; told once the page is up
                    getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            containerFirst.finishUpgradeDatebase();
                        }
                    });
                }
            } else {
                showContainerMain();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus and the tracker from calling into a destroyed activity.
        EventBus.getDefault().unregister(this);
        mMaxwellBLE.unregisterBTEventListener(this);
        mMaxwellBLE.unregisterActivityTrackerListener(this);
        super.onDestroy();
    }

    private void showContainer(Fragment container, String tag) {
        // replace swaps out whatever fills the content view, so moving from the first-start flow
        // to the tabs drops the first container.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, container, tag).commit();
    }

    /**
     * The end of the first-start flow: it is not shown again, the band paired in it is synced as
     * far back as chosen there, and the tabs come up.
     */
    public void finishFirstStart() {
        // Cleared before triggerDeviceSync so that later onDeviceReady calls sync as well; the
        // sync itself still needs a connected device.
        mSharedPref.setAppFirstStart(false);
        triggerDeviceSync();
        showContainerMain();
    }

    private void showContainerMain() {
        showContainer(new FContainerMain(), TAG_CONTAINER_MAIN);
    }

    /**
     * Whether opening the database upgraded it from an older version; the first-start flow then
     * tells the user so (FContainerFirst.finishUpgradeDatebase) before the profile page.
     */
    public boolean needUpgradeDB() {
        return mPD.isUpgraded();
    }

    public void setOnActivityResultListener(OnActivityResultCallback listener) {
        mActivityResultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the single listener after the base class has offered it to its crop
        // listener.
        if (mActivityResultListener != null) {
            mActivityResultListener.onResult(requestCode, resultCode, data);
        }
    }

    // device alerts posted by BleDeviceModel while this activity is in front
    public void onEventMainThread(DeviceEvent event) {
        PhoneAlertManager alertManager = PhoneAlertManager.getInstance();
        switch (event.getEventType()) {
            case LowBattery:
                alertManager.showAlertDialog(this, PhoneAlertManager.AlertType.LOW_BATTERY);
                break;
            case OutOfRange:
                alertManager.showAlertDialog(this, PhoneAlertManager.AlertType.OUT_OF_RANGE);
                break;
            case FindPhone:
                alertManager.showAlertDialog(this, PhoneAlertManager.AlertType.FIND_PHONE);
                break;
            default:
                break;
        }
    }

    // connection and sync of the target device
    public boolean isConnected() {
        return mMaxwellBLE.isConnected();
    }

    /**
     * Connects right away; it may be called off the UI thread. With no target device (an empty
     * address) it does nothing.
     */
    public void connectDevice() {
        if (mPD.getTargetDeviceMac().equals("")) {
            return;
        }
        // Uses only the interval; the delayed variant is in reconnectDevice.
        mMaxwellBLE.connect(mPD.getTargetDeviceMac(), BleDeviceModel.CONNECTION_INTERVAL);
    }

    /**
     * Drops the link and connects again after BleDeviceModel.CONNECTION_DELAY.
     */
    public void reconnectDevice() {
        // Disconnects at once; the new connection is scheduled through BleDeviceModel with the
        // delay rather than made here.
        mMaxwellBLE.disconnect();
        BleDeviceModel.getInstance().connectDevice(mPD.getTargetDeviceMac(), BleDeviceModel.CONNECTION_INTERVAL,
                BleDeviceModel.CONNECTION_DELAY);
    }

    public void enablePhoneConnection(boolean isEnable) {
        BleDeviceModel.getInstance().enablePhoneConnection(isEnable);
    }

    /**
     * Starts a sync unless one runs, the device is not connected, or a fitness session (the
     * playground's real-time mode) is open.
     */
    public void triggerDeviceSync() {
        // Each guard returns without side effects, so a skipped call leaves the progress and the
        // icon as they were.
        if (mIsSyncing || mIsFitness || !isConnected()) {
            Timber.d("triggerDeviceSync skipped > syncing: %s, fitness: %s", mIsSyncing, mIsFitness);
            return;
        }
        // Set before sync() so that a second trigger during the call is skipped; within this
        // class, only endSync clears it.
        mIsSyncing = true;
        mSyncProgress = 0;
        if (mDeviceSyncListener != null) {
            mDeviceSyncListener.updateConnectionImageForSync(true);
        }
        // Starts the transfer; progress, finish and failure come back through the callbacks below.
        mMaxwellBLE.sync();
    }

    public float getSyncProgress() {
        return mSyncProgress;
    }

    public void setSyncProgress(float progress) {
        // The next progress callback overwrites this value.
        mSyncProgress = progress;
    }

    public void prepareFitness() {
        mIsFitness = true;
    }

    public void finishFitness() {
        mIsFitness = false;
    }

    /**
     * RAWDATA_START while the device is sending raw data, else RAWDATA_STOP.
     */
    public int getRawDataStatus() {
        // Reads the stored STATUS flag rather than asking the device.
        return mSharedPref.getRawDataStatus(RawDataStatusKey.STATUS) ? RAWDATA_START : RAWDATA_STOP;
    }

    /**
     * One listener at a time; null clears it.
     */
    public void setOnSyncDeviceListener(OnSyncDeviceListener listener) {
        mSyncDeviceListener = listener;
    }

    public void removeOnSyncDeviceListener(OnSyncDeviceListener listener) {
        // Clears only when the given listener is the current one, so a screen leaving late cannot
        // remove its successor's listener.
        if (mSyncDeviceListener == listener) {
            mSyncDeviceListener = null;
        }
    }

    public void setOnDeviceSyncListener(SyncActivityTracker.OnDeviceSyncListener listener) {
        mDeviceSyncListener = listener;
    }

    private void endSync() {
        // Resets the flag and the icon, and leaves the progress value as it was.
        mIsSyncing = false;
        if (mDeviceSyncListener != null) {
            mDeviceSyncListener.updateConnectionImageForSync(false);
        }
    }

    @Override
    public void onDeviceConnect(final MGPeripheral peripheral) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSyncDeviceListener != null) {
                    mSyncDeviceListener.onDeviceConnect(peripheral);
                }
            }
        });
    }

    @Override
    public void onDeviceReady(final MGPeripheral peripheral) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSyncDeviceListener != null) {
                    mSyncDeviceListener.onDeviceReady(peripheral);
                }
                // each connection of the target band syncs (a group member's band is not the user's);
                // the band paired in the first start, once that ends
                if (!mSharedPref.isAppFirstStart() && mPD.getTargetDeviceMac().equals(peripheral.getTargetAddress())) {
                    triggerDeviceSync();
                }
            }
        });
    }

    @Override
    public void onDeviceDisconnect(final MGPeripheral peripheral, String address, int closureReason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A disconnect ends any sync in progress, so the next connection can start a new
                // one.
                endSync();
                if (mSyncDeviceListener != null) {
                    mSyncDeviceListener.onDeviceDisconnect(peripheral);
                }
            }
        });
    }

    @Override
    public void onConnectTimeOut(final MGPeripheral peripheral) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSyncDeviceListener != null) {
                    mSyncDeviceListener.onConnectTimeOut(peripheral);
                }
            }
        });
    }

    /**
     * index of total files read, shown as 0 to 100.
     */
    @Override
    public void onSyncProgressUpdate(final int index, final int total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: file 3 of 12 gives 3 * 100 / 12 = 25.0. Float math keeps fractions, and
                // a total of 0 gives 0 instead of dividing by zero.
                mSyncProgress = total > 0 ? index * 100f / total : 0;
                if (mSyncDeviceListener != null) {
                    mSyncDeviceListener.onSyncProgressUpdate(mSyncProgress);
                }
                if (mDeviceSyncListener != null) {
                    mDeviceSyncListener.updateSyncProgress(mSyncProgress);
                }
            }
        });
    }

    @Override
    public void onSyncFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Forced to 100 even if the last progress update was lower.
                mSyncProgress = 100;
                // Runs before the listener, so the listener already sees the sync as ended.
                endSync();
                if (mSyncDeviceListener != null) {
                    mSyncDeviceListener.onSyncFinish();
                }
            }
        });
    }

    @Override
    public void onSyncFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On failure, the progress stays at its last value; only the flag and the icon
                // reset.
                endSync();
                if (mSyncDeviceListener != null) {
                    mSyncDeviceListener.onSyncFail();
                }
            }
        });
    }

    /**
     * Smart-key, discovery, RSSI and scan callbacks need no handling in this activity.
     */
    @Override
    public void onSmartKeyTrigger() {
    }

    @Override
    public void onDeviceDiscover(MGPeripheral peripheral, AdvertisingData advData) {
    }

    @Override
    public void onRssiUpdate(MGPeripheral peripheral, int rssi) {
    }

    @Override
    public void onScanDeviceNotFound(MGPeripheral peripheral) {
    }
}
