/*
 * Shows a dialog that runs a device sync, with an animated icon and a progress bar. On resume it
 * registers as the sync listener. It then starts a sync if the device is connected, or forces
 * phone connection on and connects; a disconnect or timeout retries the connection, and
 * device-ready starts the sync. When GoMore is supported, sync progress and the ticks of a 70 s
 * countdown share one 114-unit scale. A finished sync leads through handler messages to reading
 * device information and a confirm dialog. Closing the dialog restores the saved phone-connection
 * setting, unregisters the listener and rebuilds the main container's tabs.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.fragment.FContainerMain;
import com.ralneza.bodysensor.listener.OnGoMoreCheckSumInitListener;
import com.ralneza.bodysensor.listener.OnSyncDeviceListener;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ixvanix.bluetooth.MGPeripheral;

import timber.log.Timber;

public class DFAutoSyncDevice extends DFBaseFromRight implements OnSyncDeviceListener {

    private Dialog mDialog = null;

    private MainActivity mActivity;
    private ImageView mImageViewAnim;
    private ProgressBar mProgressBar;
    private DBProgramData mPD;
    private FContainerMain mContainerMain;
    /**
     * Last sync progress reported in GoMore mode; combined with the tick count below on the
     * 114-unit scale.
     */
    private double originalProcess = 0;
    /**
     * Ticks counted since the countdown started. The countdown starts only after a GoMore sync
     * finishes.
     */
    private double readDeviceProcess = 0;
    private CountDownTimer countDownTimer;

    @Override
    public String getDialogTag() {
        return "df_force_sync_device";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.df_auto_sync_device, container);

        mPD = DBProgramData.getInstance();
        mImageViewAnim = (ImageView) view.findViewById(R.id.image_view_loading_anim);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar_sync);

        setupTitleText(view, R.string.df_auto_sync_title);
        setupButtons(view);
        hideButtonOK();
        hideButtonCancel();

        mActivity = (MainActivity) getActivity();

        countDownTimer = new CountDownTimer(70000, 5000) {
            @Override
            public void onTick(long l) {
                readDeviceProcess++;
                // Example: progress 100 plus 7 ticks gives 107 / 114 * 100 = 93.9, shown as 93.
                double finishPercent = ((originalProcess + readDeviceProcess) / 114.0) * 100.0;
                mProgressBar.setProgress((int) finishPercent);
            }

            @Override
            public void onFinish() {

            }
        };

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((AnimationDrawable) mImageViewAnim.getDrawable()).start();

        // Registering before connecting or syncing makes sure the connect, ready and sync
        // callbacks below reach this dialog.
        mActivity.setOnSyncDeviceListener(this);

        // If the device is not connected, phone connection is forced on so the connect can go
        // ahead; onDeviceReady then starts the sync.
        if (mActivity.isConnected())
            mActivity.triggerDeviceSync();
        else {
            mActivity.enablePhoneConnection(true);
            mActivity.connectDevice();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the forced enable from onResume by going back to the user's saved preference.
        boolean isEnable = SharedPrefWrapper.getInstance().isPhoneConnectionEnable();
        mActivity.enablePhoneConnection(isEnable);
        mActivity.removeOnSyncDeviceListener(this);
        changePage();
        super.onDestroy();
    }

    @Override
    public void onDeviceConnect(MGPeripheral peripheral) {
    }

    @Override
    public void onDeviceDisconnect(MGPeripheral peripheral) {
        // The connection is retried for as long as this dialog is registered, with no limit on
        // attempts.
        mActivity.connectDevice();
    }

    @Override
    public void onConnectTimeOut(MGPeripheral peripheral) {
        mActivity.connectDevice();
    }

    @Override
    public void onDeviceReady(MGPeripheral peripheral) {
        mActivity.triggerDeviceSync();
    }

    @Override
    public void onSyncProgressUpdate(float progress) {
        // In GoMore mode the progress is scaled to 114 units, which leaves room for the countdown
        // ticks that follow. For example, 57 is shown as 50%. Otherwise the value is used directly
        // as a percent.
        if (MXWApp.isSupportGoMore()) {
            originalProcess = progress;
            double finishPercent = (originalProcess / 114.0) * 100.0;
            mProgressBar.setProgress((int) finishPercent);
        } else {
            mProgressBar.setProgress((int) progress);
        }
    }

    @Override
    public void onSyncFinish() {
        // The saved phone-connection setting is restored as soon as the sync ends, not only when
        // the dialog closes.
        boolean isEnable = SharedPrefWrapper.getInstance().isPhoneConnectionEnable();
        mActivity.enablePhoneConnection(isEnable);

        if (MXWApp.isSupportGoMore()) {
            if (countDownTimer != null) countDownTimer.start();
            MXWApp.goMoreSetting(new OnGoMoreCheckSumInitListener() {
                @Override
                public void onSuccess() {
                    // Marks the target device's stored record as GoMore-initialised and saves it.
                    // If no record matches the target address, no message is sent, so this path
                    // shows no confirm dialog.
                    DeviceData last = mPD.getUserDeviceByAddress(mPD.getTargetDeviceMac());
                    if (last != null) {
                        last.isGomoreInit = true;
                        mPD.updateUserDeviceData(last);
                        mHandler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onFail() {
                    // Posts a toast, reads device information and shows the dialog. Message 0 then
                    // repeats the read and posts another 2 while the timer is still set;
                    // showConfirmDialog dismisses the earlier dialog, so only one stays open.
                    mHandler.sendEmptyMessage(1);
                    MXWApp.readDeviceInformation();
                    mHandler.sendEmptyMessage(2);
                    mHandler.sendEmptyMessage(0);
                }
            });
            readDeviceProcess = 0;
        } else {
            MXWApp.readDeviceInformation();
            mHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onSyncFail() {
        // A failed sync falls back to a reconnect; after that, device-ready starts the sync again.
        mActivity.reconnectDevice();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the timer field makes any later message 0 do nothing once the view is gone.
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer = null;
        }
    }

    /**
     * Callbacks that may arrive off the main flow post here, so the toast and dialog run on this
     * handler's looper. What 0 reads device information and queues the confirm dialog, what 1
     * shows the GoMore failure toast, and what 2 shows the confirm dialog.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (countDownTimer != null) {
                    countDownTimer.onFinish();
                    MXWApp.readDeviceInformation();
                    mHandler.sendEmptyMessage(2);
                }
            } else if (msg.what == 1) {
                Toast.makeText(mActivity, mActivity.getString(R.string.setting_gomore_fail), Toast.LENGTH_LONG).show();
            } else if (msg.what == 2) {
                showConfirmDialog();
            }
        }
    };

    /**
     * Dismisses any earlier confirm dialog first, so at most one stays open. A
     * NullPointerException while building or showing the dialog is logged, and the dialog is
     * skipped.
     */
    public void showConfirmDialog() {
        try {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            mDialog = WarningUtil.getDialogOK(getActivity(), R.string.dlg_auto_sync_title, R.string.dlg_auto_sync_desc, R.string.dlg_auto_sync_ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();

                            // Closing this fragment's own dialog leads to onDestroy, which
                            // restores settings and refreshes the tabs.
                            if (getDialog() == null)
                                return;
                            getDialog().dismiss();
                            mActivity.removeOnSyncDeviceListener(DFAutoSyncDevice.this);
                        }
                    });
            mDialog.show();
        } catch (NullPointerException e) {
            Timber.d("avoid crash");
        }
    }

    /**
     * Finds the main container by its fragment tag, then clears and rebuilds its tabs for the
     * target device. If no container is found, nothing happens.
     */
    private void changePage() {
        Fragment fragment = getActivity()
                .getSupportFragmentManager()
                .findFragmentByTag("ContainerMain");
        if (fragment != null) {
            mContainerMain = (FContainerMain) fragment;
            mContainerMain.clearAllTabs();
            mContainerMain.updateTab(mPD.getTargetDeviceMac());
        }
    }
}
