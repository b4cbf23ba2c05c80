/*
 * Checks whether the newest cloud firmware is newer than the version given at construction, and
 * reports the result to one listener. A caller sets the listener and then calls check with a
 * device address. That call builds a network manager for the current customer and device,
 * registers this object for its callbacks, and asks the cloud for versions. Whichever callback
 * fires then calls the listener once.
 */
package com.ralneza.bodysensor.dfu;

import android.content.Context;

import com.ralneza.bodysensor.ProductFlavors;
import com.ixvanix.bluetooth.dfu.DfuVersionListener;
import com.ixvanix.bluetooth.dfu.net.DfuNetManager;

import java.util.List;

public class FirmwareUpdateChecker implements DfuVersionListener {
    public interface FirmwareUpdateCheckListener{
        void onCheckedVersion(boolean needToUpdate, String NewVersion);
    }
    private Context mContext;
    private DfuNetManager mDfuManager;
    private String mVersion;
    private FirmwareUpdateCheckListener mListener;
    public FirmwareUpdateChecker(Context context, String version) {
        mContext = context;
        mVersion = version;
    }

    /**
     * Returns this so setup can be chained. Set the listener before check, since both callbacks
     * call it directly.
     */
    public FirmwareUpdateChecker setListener(FirmwareUpdateCheckListener listener) {
        mListener = listener;
        return this;
    }

    public void check(String deviceAddress) {
        mDfuManager = new DfuNetManager(mContext, ProductFlavors.getInstance().getCustomerName(), deviceAddress)
                .setVersionListener(this);
        mDfuManager.checkVersionFromCloud();
    }

    @Override
    public void onGetVersionSuccess(List<String> versions) {
        // Expects a non-empty list. Only the first entry is compared with the installed version,
        // without its file-name prefix ("B000-1.2.0" gives "1.2.0"), as DFFirmwareUpdate does.
        String version = versions.get(0).substring(versions.get(0).indexOf("-") + 1);
        // The comparison is strictly greater, so an equal version reports no update.
        boolean needToUpdate = DfuUtil.isNewVersion(version, mVersion);
        if(needToUpdate)
            mListener.onCheckedVersion(true, version);
        else
            mListener.onCheckedVersion(false, version);
    }

    @Override
    public void onGetVersionFailure(String categoryID) {
        // A failure reports no update with an empty version string, and the category ID is
        // ignored.
        mListener.onCheckedVersion(false, "");
    }
}
