/*
 * Checks the cloud for newer firmware for the target device, shows whether an update is available,
 * and runs the over-the-air update with live progress. onCreateView looks up the target device,
 * registers this instance with the tracker, shows a blocking progress dialog and asks
 * DfuNetManager for versions. The version callbacks set mLastRevision and the image file name, and
 * tapping install calls update(), which starts the cloud update. Progress and results arrive
 * through the Nordic DFU listener, which is registered only while resumed, or through the
 * DeviceUpdaterListener callbacks. Success stores the new revision in DBProgramData and opens the
 * auto-sync dialog, while errors reset mUpdating. The shared mUpdating and mForceUpdate flags
 * decide which layout updateView draws.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.ProductFlavors;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.dfu.DfuUtil;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgIProgress;
import com.ralneza.bodysensor.fragment.FTabConf;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilFlurryLogger;
import com.ixvanix.bluetooth.AdvertisingData;
import com.ixvanix.bluetooth.BTEventListener;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;
import com.ixvanix.bluetooth.dfu.DfuVersionListener;
import com.ixvanix.bluetooth.dfu.mtk.DeviceUpdaterListener;
import com.ixvanix.bluetooth.dfu.mtk.FirmwareStatus;
import com.ixvanix.bluetooth.dfu.net.DfuNetManager;
import com.ixvanix.bluetooth.dfu.net.updater.DfuCloudUpdater;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.nordicsemi.android.dfu.DfuLogListener;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import timber.log.Timber;

/**
 * One instance receives clicks, cloud version results, updater progress and status, and Bluetooth
 * connection events; onCreateView registers it with the tracker and onDestroy unregisters it.
 */
public class DFFirmwareUpdate extends DFBaseFromRight
        implements View.OnClickListener, DfuVersionListener, DeviceUpdaterListener, BTEventListener {
    /**
     * Shown in the percentage text before the first progress event, and in place of an empty
     * device firmware revision.
     */
    private static final String NO_DATA = "--";
    private ImageView mImageViewAnim;
    private TextView mTxtVersionInfo;
    private View mViewInstallBackground;
    private View mViewInstallLayout;
    private View mViewInstall;
    private TextView mTextUploading;
    private ProgressBar mProgressBar;
    private TextView mTextPercentage;

    private DfuNetManager mDfuManager;
    private TextView mTextUpdate;
    private FTabConf mFTabConf;

    // fw version
    private String mLastRevision;

    private DeviceData mDevice;
    /**
     * True from update() until completion, abort, the final error, an updater status or a
     * disconnect; updateView reads it to choose between the uploading and idle layouts.
     */
    private boolean mUpdating = false;
    /**
     * Set by the caller through setForceUpdate; while true and an update is needed, the cancel
     * button stays hidden so the user cannot skip the install.
     */
    private boolean mForceUpdate = false;

    /**
     * Spinner covering the version check; both onGetVersionSuccess and onGetVersionFailure dismiss
     * it.
     */
    private DlgIProgress mDlgProgress;
    private String mDeviceType;
    /**
     * Tracker singleton used both to register the listeners and to read the device model number.
     */
    private MGActivityTrackerApi mMaxwellBLE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View v = inflater.inflate(R.layout.df_firmware_update, container);
        mMaxwellBLE = MGActivityTracker.getInstance(getActivity());
        mMaxwellBLE.registerBTEventListener(this);
        mMaxwellBLE.registerDeviceUpdaterListener(this);

        mImageViewAnim = (ImageView) v.findViewById(R.id.image_view_loading_anim);

        mTxtVersionInfo = (TextView) v.findViewById(R.id.text_version_info);

        mViewInstallBackground = v.findViewById(R.id.view_install_background);
        mViewInstallLayout = v.findViewById(R.id.view_install_layout);
        mViewInstall = v.findViewById(R.id.view_install);

        mTextUploading = (TextView) v.findViewById(R.id.textviewUploading);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressbar_file);
        mTextPercentage = (TextView) v.findViewById(R.id.textviewProgress);
        mTextUpdate = (TextView) v.findViewById(R.id.btn_install);

        setupTitleText(v, R.string.fcFirmwareUpdate);
        setupButtons(v);
        hideButtonOK();
        setCancelable(false);
        v.findViewById(R.id.view_install).setOnClickListener(this);

        DBProgramData db = DBProgramData.getInstance();

        // Later code reads mDevice.mac and mDevice.fwRevision with no null check, so a stored
        // device for the target address is a precondition for opening this dialog.
        mDevice = db.getUserDeviceByAddress(db.getTargetDeviceMac());
        // The model number decides in onGetVersionSuccess whether the download is a .bin or a .zip
        // file.
        mDeviceType = MGActivityTracker.getInstance(getContext()).getDeviceModelNumber(db.getTargetDeviceMac());
        mDlgProgress = new DlgIProgress();
        mDlgProgress.showHelper(getActivity());

        mDfuManager = new DfuNetManager(getActivity(), ProductFlavors.getInstance().getCustomerName(), mDevice.mac)
                .setVersionListener(this);

        // Asynchronous; until onGetVersionSuccess or onGetVersionFailure runs, the progress dialog
        // stays up and mLastRevision is null.
        mDfuManager.checkVersionFromCloud();

        return v;
    }

    /**
     * Uploading mode shows the animation, progress bar and status text and hides cancel, so the
     * dialog cannot be closed mid-transfer; idle mode shows either the ready-to-install text with
     * the install button or the up-to-date text. It relies on mLastRevision, so it is only called
     * after a version callback or from update().
     */
    private void updateView() {
        if (mUpdating) {
            mImageViewAnim.setVisibility(View.VISIBLE);
            ((AnimationDrawable) mImageViewAnim.getDrawable()).start();

            mViewInstallBackground.setBackgroundColor(getContext().getResources().getColor(R.color.app_theme));
            mTxtVersionInfo.setVisibility(View.GONE);
            mViewInstallLayout.setVisibility(View.GONE);

            mTextUploading.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mTextPercentage.setVisibility(View.VISIBLE);

            mTextUploading.setText(R.string.firmware_update_start);
            mTextPercentage.setText(NO_DATA);

            hideButtonCancel();

            // Clearing the flag here means that once a started update ends, idle mode shows the
            // cancel button again even if the update was forced.
            mForceUpdate = false;

        } else {
            mImageViewAnim.setVisibility(View.GONE);
            mViewInstallBackground.setBackgroundColor(getContext().getResources().getColor(R.color.app_white));
            mTextUploading.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mTextPercentage.setVisibility(View.GONE);

            mTxtVersionInfo.setVisibility(View.VISIBLE);
            if (needToUpdate()) {
                mTxtVersionInfo.setText(getString(R.string.firmware_is_ready_to_install, mLastRevision));
                mViewInstallLayout.setVisibility(View.VISIBLE);
                if (!mForceUpdate) {
                    showButtonCancel();
                } else {
                    hideButtonCancel();
                }

            } else {
                mTxtVersionInfo.setText(getString(R.string.firmware_is_up_to_date_with_version, getFWRevision()));
                mViewInstallLayout.setVisibility(View.GONE);
                showButtonCancel();
            }
        }
    }

    /**
     * The cloud revision goes first and the device's second; after an empty or failed check both
     * arguments are the same string.
     */
    private boolean needToUpdate() {
        return DfuUtil.isNewVersion(mLastRevision, mDevice.fwRevision);
    }

    /**
     * An empty stored revision is displayed as "--" instead of a blank version.
     */
    private String getFWRevision() {
        String revision = mDevice.fwRevision;
        if (revision.isEmpty()) {
            revision = NO_DATA;
        }
        return revision;
    }

    /**
     * Takes effect the next time updateView draws the idle state, so it is set before the version
     * check completes.
     */
    public void setForceUpdate(boolean forceUpdate) {
        mForceUpdate = forceUpdate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The progress and log listeners are registered only while resumed; onPause removes them,
        // so the DFU service's callbacks reach this dialog only in that window.
        DfuServiceListenerHelper.registerProgressListener(getActivity(), mDfuProgressListener);
        DfuServiceListenerHelper.registerLogListener(getActivity(), mDfuLogListener);
        ((AnimationDrawable) mImageViewAnim.getDrawable()).start();
    }

    @Override
    public void onPause() {
        DfuServiceListenerHelper.unregisterProgressListener(getActivity(), mDfuProgressListener);
        DfuServiceListenerHelper.unregisterLogListener(getActivity(), mDfuLogListener);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        DBProgramData db = DBProgramData.getInstance();
        // On close, if auto-connection to the target is set up, a reconnect is requested with
        // 10000 and 2000 as arguments, and the tracker listeners are then removed.
        if (MXWApp.initBleAutoConnection(db.getTargetDeviceMac())) {
            MXWApp.connectDevice(db.getTargetDeviceMac(), 10000, 2000);
        }
        mMaxwellBLE.unregisterBTEventListener(this);
        mMaxwellBLE.unregisterDeviceUpdaterListener(this);
        super.onDestroy();
    }

    // strips everything up to and including the first '-'
    private String getLastRevision(String last) {
        String lastRevision;
        // For example "abc-1.2.3" gives "1.2.3"; with no '-', indexOf returns -1, so i is 0 and
        // the input comes back unchanged.
        int i = last.indexOf("-") + 1;
        if (i > 0) {
            lastRevision = last.substring(i);
        } else {
            lastRevision = last;
        }
        return lastRevision;
    }

    @Override
    public void onClick(View v) {
        // Debounces rapid taps so the install is not started twice.
        if (MXWApp.isClickFast(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.view_install:
                update();
                break;
        }
    }

    /**
     * Depends on onGetVersionSuccess having set the file name on mDfuManager; the bar is zeroed
     * before the layout switches to uploading mode.
     */
    private void update() {
        UtilFlurryLogger.sendInfoEvent("fw update", mDevice.mac, getActivity());
        mProgressBar.setProgress(0);
        mDfuManager.updateFromCloud();
        mUpdating = true;
        updateView();
    }

    @Override
    public void onGetVersionSuccess(List<String> list) {
        Timber.d("read versions onGetVersionSuccess");
        // An empty list leaves the device's own revision as the latest, so no install is offered.
        if (list.isEmpty()) {
            mLastRevision = mDevice.fwRevision;
        } else {
            // Only the first entry is used: its full text names the download file, and the
            // stripped form is compared and displayed.
            String last = list.get(0);
            mLastRevision = getLastRevision(last);

            // MDK devices take a .bin image, others a .zip package
            if (DfuCloudUpdater.isMdkMode(mDeviceType)) {
                mDfuManager.setZipFileName(last + ".bin");
            } else {
                mDfuManager.setZipFileName(last + ".zip");
            }
        }
        updateView();
        mDlgProgress.dismiss();
    }

    @Override
    public void onGetVersionFailure(String reason) {
        Timber.d("read versions fail: %s", reason);
        // A failure is treated like "no newer version": the current revision is shown and a server
        // warning follows.
        mLastRevision = mDevice.fwRevision;
        updateView();
        mDlgProgress.dismiss();
        WarningUtil.showDFMessageOK(getActivity(), R.string.fcFirmwareUpdate, R.string.firmware_cannot_connect_to_server);
    }

    /**
     * Each status callback writes a status string into the percentage text; completion, abort and
     * errors also change mUpdating and redraw.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            Timber.d("[DFU] connecting device...");
            mTextPercentage.setText(R.string.dfu_status_connecting);
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            Timber.d("[DFU] starting DFU...");
            mTextPercentage.setText(R.string.dfu_status_starting);
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            Timber.d("[DFU] starting bootloader...");
            mTextPercentage.setText(R.string.dfu_status_switching_to_dfu);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            Timber.d("[DFU] starting validating...");
            mTextPercentage.setText(R.string.dfu_status_validating);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            Timber.d("[DFU] disconnecting device...");
            mTextPercentage.setText(R.string.dfu_status_disconnecting);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            Timber.d("[DFU] DFU completed...");
            UtilFlurryLogger.sendInfoEvent("DFU completed...", getContext());
            mTextPercentage.setText(R.string.dfu_status_completed);
            // onDfuTransferCompleted shows the success message, deletes the temp file and saves
            // mLastRevision before the layout returns to idle.
            onDfuTransferCompleted();
            mUpdating = false;
            updateView();

            // After 200 ms, notification 283 is cancelled, the revision is saved again, the
            // settings tab is refreshed if set, and this dialog closes before auto-sync opens.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager mNotificationManager = (NotificationManager)
                            getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(283);

                    mDevice.fwRevision = mLastRevision;

                    DBProgramData db = DBProgramData.getInstance();
                    db.updateUserDeviceData(mDevice);
                    if (mFTabConf != null) {
                        mFTabConf.updateFirmwareVersion();
                    }
                    getDialog().dismiss();
                    DFAutoSyncDevice dialog = new DFAutoSyncDevice();
                    dialog.showHelper(getActivity());
                }
            }, 200);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            Timber.d("[DFU] DFU aborted...");
            onDfuError(getString(R.string.firmware_cannot_download));
            mUpdating = false;
            updateView();
            // Same delayed cancel of notification 283 as on completion, without any revision
            // change.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager mNotificationManager = (NotificationManager)
                            getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(283);
                }
            }, 200);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            Timber.d("[DFU] upload: %s %%", percent);
            mProgressBar.setProgress(percent);
            mTextPercentage.setText(getString(R.string.dfu_uploading_percentage, percent));
            // With partsTotal 2 and currentPart 1, the status reads as part 1 of 2; a single-part
            // transfer uses the plain uploading string.
            if (partsTotal > 1) {
                mTextUploading.setText(getString(R.string.dfu_status_uploading_part, currentPart, partsTotal));
            } else {
                mTextUploading.setText(R.string.dfu_status_uploading);
            }
        }

        // Lives on the listener instance, so it carries over between errors for the whole life of
        // this dialog.
        private boolean reUpdateFlag = false; // Retry one time if error.
        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            Timber.e("[DFU] onError: address   : %s", deviceAddress);
            Timber.e("[DFU] onError: error code: %s", error);
            Timber.e("[DFU] onError: error type: %s", errorType);
            Timber.e("[DFU] onError: message   : %s", message);
            Map<String, String> mapError = new HashMap<>();
            mapError.put("Device Type", MXWApp.getDeviceType(deviceAddress).name());
            mapError.put("fw version", mDevice.fwRevision);
            mapError.put("error code", String.valueOf(error));
            mapError.put("error type", String.valueOf(errorType));
            mapError.put("error message", message);
            FlurryAgent.logEvent("[ERROR] fw update error", mapError);
            if (reUpdateFlag) {
                reUpdateFlag = false;
                onDfuError(getString(R.string.firmware_update_error));
                mUpdating = false;
                updateView();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NotificationManager mNotificationManager = (NotificationManager)
                                getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.cancel(283);
                    }
                }, 200);
            } else {
                continueDfuProgress();
                reUpdateFlag = true;
            }
        }
    };

    /**
     * Shows the message, deletes the downloaded temp file and relabels the install button with the
     * try-again text; callers reset mUpdating themselves.
     */
    private void onDfuError(String error) {
        WarningUtil.showDFMessageOK(
                getActivity(),
                getString(R.string.fcFirmwareUpdate),
                error
        );
        mDfuManager.clearTempFile();
        mTextUpdate.setText(R.string.firmware_update_error_again);
    }

    private void onDfuTransferCompleted() {
        WarningUtil.showDFMessageOK(getActivity(), R.string.fcFirmwareUpdate, R.string.firmware_update_success);
        mDfuManager.clearTempFile();
        updateRevision();
    }

    /**
     * Writes mLastRevision into the device record and persists it, so needToUpdate is false from
     * then on.
     */
    private void updateRevision() {
        mDevice.fwRevision = mLastRevision;
        DBProgramData db = DBProgramData.getInstance();
        db.updateUserDeviceData(mDevice);
    }

    private final DfuLogListener mDfuLogListener = new DfuLogListener() {
        @Override
        public void onLogEvent(String deviceAddress, int level, String message) {
            Timber.d("[DFU] mac: %s message: %s", deviceAddress, message);
        }
    };

    private void continueDfuProgress() {
        // retry the update in DFU mode after 200 ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reuses the file name chosen in onGetVersionSuccess, with retry DFU mode switched
                // on for the second attempt.
                mDfuManager.setRetryDfuMode(true).updateFromCloud();
            }
        }, 200);
    }

    /**
     * Returns this so the caller can chain it before showing; mFTabConf may stay null, and each
     * use checks for that.
     */
    public DFFirmwareUpdate setFTabConf(FTabConf tab) {
        mFTabConf = tab;
        return DFFirmwareUpdate.this;
    }

    /**
     * Progress path for DeviceUpdaterListener, separate from the Nordic listener; it updates only
     * the bar and percentage text.
     */
    @Override
    public void onProgressChanged(int percent) {
        mProgressBar.postInvalidate();
        mProgressBar.setProgress(percent);
        mTextPercentage.setText(getString(R.string.dfu_uploading_percentage, percent));

    }

    @Override
    public void onUpdaterStatus(FirmwareStatus firmwareStatus) {
        Log.e("Error", "Is still used? ");
        switch (firmwareStatus) {
            case FOTA_UPDATE_SUCCESS:
                mTextPercentage.postInvalidate();
                UtilFlurryLogger.sendInfoEvent("DFU completed...", getContext());
                mTextPercentage.setText(R.string.dfu_status_completed);
                showDFMessage(R.string.fcFirmwareUpdate, R.string.firmware_update_success);
                mDfuManager.clearTempFile();
                mUpdating = false;
                updateRevision();
                if (mFTabConf != null) {
                    mFTabConf.updateFirmwareVersion();
                }
                new DFAutoSyncDevice().showHelper(getActivity());
                break;
            default:
                mTextPercentage.postInvalidate();
                UtilFlurryLogger.sendInfoEvent("DFU completed...", getContext());
                mTextPercentage.setText(R.string.dfu_status_completed);
                showDFMessage(R.string.fcFirmwareUpdate, R.string.firmware_update_error);
                mDfuManager.clearTempFile();
                mUpdating = false;
                mMaxwellBLE.unregisterBTEventListener(this);
                break;
        }
    }

    /**
     * Kept as a field so the OK handler can dismiss the message dialog and then clear the
     * reference.
     */
    private Dialog mDialog = null;
    private void showDFMessage(int title, int msg) {
        mDialog = WarningUtil.getDialogOK(getActivity(), title, msg, R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the OK message also closes this fragment's dialog, when it still exists.
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
                mDialog.dismiss();
                mDialog = null;
            }
        });
        mDialog.show();
    }

    /**
     * Empty bodies satisfy BTEventListener; only onDeviceDisconnect acts.
     */
    @Override
    public void onDeviceConnect(MGPeripheral mgPeripheral) {

    }

    @Override
    public void onConnectTimeOut(MGPeripheral mgPeripheral) {

    }

    @Override
    public void onDeviceReady(MGPeripheral mgPeripheral) {

    }

    /**
     * A disconnect ends the session: the temp file is deleted, mUpdating is cleared, Bluetooth
     * events stop and the dialog closes without a message.
     */
    @Override
    public void onDeviceDisconnect(MGPeripheral mgPeripheral, String s, int i) {
        mTextPercentage.postInvalidate();
        mDfuManager.clearTempFile();
        mUpdating = false;
        mMaxwellBLE.unregisterBTEventListener(this);
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onRssiUpdate(MGPeripheral mgPeripheral, int i) {

    }

    @Override
    public void onDeviceDiscover(MGPeripheral mgPeripheral, AdvertisingData advertisingData) {

    }

    @Override
    public void onScanDeviceNotFound(MGPeripheral mgPeripheral) {

    }

    @Override
    public String getDialogTag() {
        return "df_firmware_update";
    }


}
