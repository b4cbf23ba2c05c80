/*
 * Shows and edits the user's stored resting heart rate. On OK the typed number is parsed, saved to
 * DBProgramData, passed to the registered listener, and the user settings are reconfigured. When
 * GoMore is supported, a progress dialog stays up while GoMore settings are sent. On success the
 * target device is marked GoMore-initialised and both dialogs close; on failure a toast is shown
 * and this dialog stays open. Without GoMore the dialog closes right after saving.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgIProgress;
import com.ralneza.bodysensor.listener.OnGoMoreCheckSumInitListener;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;

public class DFRestingHeartRate extends DFBaseFromRight implements View.OnClickListener {
    private DBProgramData mPD;
    /**
     * Called unconditionally on a valid OK, so it must be set before the user can press OK.
     */
    private OnEditRestingHeartRate onEditRestingHeartRate;
    private SharedPrefWrapper mSharedPref;
    private MGActivityTrackerApi mMaxwellBLE;
    private EditText restingHeartRate;
    private Button measuring;
    private TextView restingHeartRateDescription;
    private DlgIProgress mDlgProgress;
    private MainActivity mActivity;

    public interface OnEditRestingHeartRate {
        public void onRestingHeartRateChange(String heartRate);
    }

    public void setOnRestingHeartRateListener(OnEditRestingHeartRate mRestingHeartRate) {
        onEditRestingHeartRate = mRestingHeartRate;
    }

    @Override
    public String getDialogTag() {
        return "df_calibration";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        // Keeps the activity's screen on while this dialog is in use.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View view = inflater.inflate(R.layout.df_resting_heart_rate, container);
        mMaxwellBLE = MGActivityTracker.getInstance(getActivity());
        mPD = DBProgramData.getInstance();
        mSharedPref = SharedPrefWrapper.getInstance();
        TextView titleAlert = (TextView) view.findViewById(R.id.text_title_bar);
        titleAlert.setText(R.string.resting_heart_rate_title);
        view.findViewById(R.id.btnCancel).setOnClickListener(mCancelClickListener);
        view.findViewById(R.id.btnOK).setOnClickListener(this);
        restingHeartRate = (EditText) view.findViewById(R.id.rest_heart_rate);
        restingHeartRateDescription = (TextView) view.findViewById(R.id.txt_resting_heart_description);
        restingHeartRateDescription.setText(Html.fromHtml(getString(R.string.resting_heart_description)));
        measuring = (Button) view.findViewById(R.id.measuring);
        measuring.setOnClickListener(this);

        loadHeartRate();
        return view;
    }

    private void loadHeartRate() {
        int heartRate = mPD.getPersonRestingHeartRate();
        // The int is turned into text by string concatenation, e.g. 60 becomes "60".
        restingHeartRate.setText(heartRate + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK:
                String heartRateText = restingHeartRate.getText().toString();
                // Empty or non-numeric text is ignored: nothing is saved and the dialog stays open.
                int heartRate;
                try {
                    // Integer.parseInt rejects surrounding spaces, so " 72" is ignored the same
                    // way as "", while "72" saves 72.
                    heartRate = Integer.parseInt(heartRateText);
                } catch (NumberFormatException e) {
                    break;
                }
                mPD.savePersonRestingHeartRate(heartRate);
                // The listener receives the raw text that parsed, not a reformatted number.
                onEditRestingHeartRate.onRestingHeartRateChange(heartRateText);
                MXWApp.configUserSetting();
                if (MXWApp.isSupportGoMore()) {
                    mDlgProgress = new DlgIProgress();
                    mDlgProgress.setDescription(getString(R.string.dialog_setting_gomore));
                    mDlgProgress.showHelper(getActivity());

                    MXWApp.goMoreSetting(new OnGoMoreCheckSumInitListener() {
                        @Override
                        public void onSuccess() {
                            // The device record is looked up by the target MAC. Its GoMore flag is
                            // persisted before either dialog is dismissed.
                            DeviceData data = mPD.getUserDeviceByAddress(mPD.getTargetDeviceMac());
                            if (data != null) {
                                data.isGomoreInit = true;
                                mPD.updateUserDeviceData(data);

                                mDlgProgress.dismiss();
                                getDialog().dismiss();
                            }
                        }

                        @Override
                        public void onFail() {
                            // The resting heart rate is already saved at this point; only the
                            // GoMore step failed, and this dialog is left open.
                            mDlgProgress.dismiss();
                            // the listener runs on BleDeviceModel's polling thread; a Toast needs the UI thread
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mActivity, R.string.setting_gomore_fail, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                } else {
                    getDialog().dismiss();
                }
                break;
        }
    }
}
