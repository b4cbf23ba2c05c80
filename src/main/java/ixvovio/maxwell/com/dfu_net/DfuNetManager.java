/*
 * Runs cloud firmware checks and updates for one device by delegating to a DfuNetUpdater obtained
 * from DfuUpdaterFactory. Each constructor looks up the device's model number through the
 * MGActivityTracker singleton and stores it as the device name. The chainable setters should run
 * before checkVersionFromCloud, because the listener is handed to the updater only at that call.
 */
package ixvovio.maxwell.com.dfu_net;

import android.content.Context;

import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.dfu.DfuManager;
import com.ixvanix.bluetooth.dfu.DfuVersionListener;
import com.ixvanix.bluetooth.util.UtilLog;

import ixvovio.maxwell.com.dfu_net.updater.DfuNetUpdater;
import ixvovio.maxwell.com.dfu_net.updater.DfuUpdaterFactory;

public class DfuNetManager extends DfuManager {

    protected DfuNetUpdater mUpdater;

    public DfuNetManager(Context context, String deviceAddress) {
        mContext = context;
        mDeviceAddress = deviceAddress;

        MGActivityTracker tmp = MGActivityTracker.getInstance(mContext);
        String product = tmp.getDeviceModelNumber(mDeviceAddress);
        mDeviceName = product;

        mUpdater = new DfuUpdaterFactory().getDfuUpdater(context);
    }

    public DfuNetManager(Context context, String customerName, String deviceAddress) {
        mContext = context;
        mDeviceAddress = deviceAddress;

        String product = MGActivityTracker.getInstance(mContext).getDeviceModelNumber(mDeviceAddress);
        mDeviceName = product;

        UtilLog.d("[DFU] Custom Name        : " + customerName);
        UtilLog.d("[DFU] Device Model Number: " + product);

        // Unlike the context-only constructor, this picks the updater by customer name and model
        // number.
        mUpdater = new DfuUpdaterFactory().getDfuUpdater(mContext, customerName, product);
    }

    @Override
    public DfuNetManager setVersionListener(DfuVersionListener listener) {
        mVersionListener = listener;
        return this;
    }

    @Override
    public DfuNetManager setRetryDfuMode(boolean mode) {
        isRetryDfuMode = mode;
        return this;
    }

    public void checkVersionFromCloud() {
        // Address and name are pushed to the updater on every call, so check and start always
        // target this manager's device.
        mUpdater.setDevice(mDeviceAddress, mDeviceName);
        mUpdater.check(mVersionListener);
    }

    public void updateFromCloud() {
        // While a DFU run is already in progress this only logs, so a second update is never
        // started on top of it.
        if (isDfuServiceRunning()) {
            UtilLog.d("[DFU] DfuService is Running...");
        } else {
            mUpdater.setDevice(mDeviceAddress, mDeviceName);
            mUpdater.setFileName(mZipFileName);
            mUpdater.start();
        }
    }


    @Override
    public void clearTempFile() {
        UtilLog.d("[DFU] clean temp files");
        mUpdater.clean();
    }
}
