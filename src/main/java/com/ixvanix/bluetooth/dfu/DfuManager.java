/*
 * Holds the target device and settings for a firmware update, with setters that return this so
 * calls can be chained. The two-argument constructor reads the device model number from
 * MGActivityTracker into mDeviceName and uses a local updater, and clearTempFile passes straight
 * through to that updater. isDfuServiceRunning lets subclasses skip starting an update while
 * DfuService is already running.
 */
package com.ixvanix.bluetooth.dfu;

import android.app.ActivityManager;
import android.content.Context;

import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.dfu.updater.DfuLocalUpdater;
import com.ixvanix.bluetooth.dfu.updater.DfuUpdater;
import com.ixvanix.bluetooth.util.UtilLog;

public class DfuManager {

    protected Context mContext;

    protected DfuUpdater mUpdater;

    protected DfuVersionListener mVersionListener;

    protected String mDeviceAddress;

    protected String mDeviceName;

    protected boolean isRetryDfuMode = false;

    /**
     * Default archive name; DfuNetManager hands it to its updater in updateFromCloud.
     */
    protected String mZipFileName = "application.zip";

    /**
     * Leaves context and updater null; DfuNetManager uses this and sets mContext itself.
     */
    public DfuManager() {
    }

    public DfuManager(Context context, String deviceAddress) {
        mContext = context;
        mDeviceAddress = deviceAddress;
        // Taken from the tracker's model number for this address; setDeviceName can replace it
        // later.
        mDeviceName = MGActivityTracker.getInstance(mContext).getDeviceModelNumber(deviceAddress);
        mUpdater = new DfuLocalUpdater(context);
    }

    public DfuManager setVersionListener(DfuVersionListener versionListener) {
        mVersionListener = versionListener;
        return this;
    }

    public DfuManager setDeviceName(String deviceName){
        mDeviceName = deviceName;
        return this;
    }

    public DfuManager setZipFileName(String filename) {
        mZipFileName = filename;
        return this;
    }

    public DfuManager setDeviceAddress(String address) {
        mDeviceAddress = address;
        return this;
    }

    public DfuManager setRetryDfuMode(boolean isRetryDfuMode) {
        this.isRetryDfuMode = isRetryDfuMode;
        return this;
    }

    public void clearTempFile() {
        UtilLog.d("[DFU] clean temp files");
        mUpdater.clean();
    }

    protected boolean isDfuServiceRunning() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
