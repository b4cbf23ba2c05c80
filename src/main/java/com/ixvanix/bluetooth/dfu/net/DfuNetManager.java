/*
 * Picks a remote firmware repository for a device and runs version checks, downloads and cleanup
 * through it. The constructor pings the repository at dfu_aws_repository_url: a successful reply
 * selects DfuAwsUpdater, and an error reply or a failed call selects DfuQiniuCloudUpdater at
 * dfu_qiniu_repository_url. That choice arrives asynchronously in mUpdater, so each public action
 * first waits for it by retrying every 500 ms. The setters are overridden to return this type for
 * chaining.
 */
package com.ixvanix.bluetooth.dfu.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixvanix.bluetooth.R;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.dfu.DfuManager;
import com.ixvanix.bluetooth.dfu.DfuVersionListener;
import com.ixvanix.bluetooth.dfu.net.updater.DfuAwsUpdater;
import com.ixvanix.bluetooth.dfu.net.updater.DfuNetUpdater;
import com.ixvanix.bluetooth.dfu.net.updater.DfuQiniuCloudUpdater;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DfuNetManager extends DfuManager {

    /**
     * Declared again as a network updater and null until the ping callback assigns it; the methods
     * below read this field, not the base class's.
     */
    protected DfuNetUpdater mUpdater;

    /**
     * deviceName is only logged; mDeviceName comes from the tracker's model number for the
     * address.
     */
    public DfuNetManager(Context context, String deviceName, String deviceAddress) {
        mContext = context;
        mDeviceAddress = deviceAddress;
        mDeviceName = MGActivityTracker.getInstance(mContext).getDeviceModelNumber(deviceAddress);
        UtilLog.d("[DFU] Custom Name        : " + deviceName);
        UtilLog.d("[DFU] Device Model Number: " + mDeviceName);
        initDfuNetManager();
    }

    public void initDfuNetManager() {

        DfuCloudWrapper wrapper = DfuCloudWrapper.newInstance(mContext.getString(R.string.dfu_aws_repository_url));

        // Passed as the ping's timestamp query parameter.
        String timestamp = Long.toString(Util.getExpireTime());

        DfuCloudWrapper.DfuCloudAPI ping = wrapper.getDfuCloudAPI();
        Call<Void> call = ping.ping(timestamp);
        call.enqueue(new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    String url = mContext.getString(R.string.dfu_aws_repository_url);
                    mUpdater = new DfuAwsUpdater(mContext, url);

                } else {
                    // Any reply that is not successful also falls back to the second repository.
                    String url = mContext.getString(R.string.dfu_qiniu_repository_url);
                    mUpdater = new DfuQiniuCloudUpdater(mContext, url);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                String url = mContext.getString(R.string.dfu_qiniu_repository_url);
                mUpdater = new DfuQiniuCloudUpdater(mContext, url);
            }
        });
    }

    public DfuNetManager setVersionListener(DfuVersionListener versionListener) {
        mVersionListener = versionListener;
        return this;
    }

    public DfuNetManager setRetryDfuMode(boolean isRetryDfuMode) {
        this.isRetryDfuMode = isRetryDfuMode;
        return this;
    }

    public void checkVersionFromCloud() {
        // Until mUpdater exists, this retries every 500 ms on the main thread with no limit, so the
        // listener hears a failure there as it does a reply.
        if (mUpdater == null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkVersionFromCloud();
                }
            }, 500);
        } else {
            // Passes the address and model number on each call, so a change made through
            // setDeviceAddress is picked up.
            mUpdater.setDevice(mDeviceAddress, mDeviceName);
            mUpdater.check(mVersionListener, mDeviceName);
        }
    }

    public void updateFromCloud() {
        // Checked again on every retry, so an update started elsewhere in the meantime stops this
        // one.
        if (isDfuServiceRunning()) {
            UtilLog.d("[DFU] DfuService is Running...");
            return;
        } else {
            if (mUpdater == null) {
                // Waits on a new background thread every 500 ms, so once the updater exists, start
                // runs on that thread rather than the caller's.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(500);
                            updateFromCloud();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                mUpdater.setDevice(mDeviceAddress, mDeviceName);
                // Uses mZipFileName, which stays application.zip unless setZipFileName changed it.
                mUpdater.setFileName(mZipFileName);
                mUpdater.start();
            }
        }
    }

    /**
     * Overridden because the base version reads the base class's updater field; this one waits for
     * the network updater the same way updateFromCloud does.
     */
    @Override
    public void clearTempFile() {
        UtilLog.d("[DFU] clean temp files");
        if (mUpdater == null) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(500);
                        clearTempFile();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            mUpdater.clean();
        }
    }
}
