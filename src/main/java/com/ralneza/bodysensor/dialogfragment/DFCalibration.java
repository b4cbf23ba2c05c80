/*
 * Runs a blood-pressure calibration in one layout, with four view groups shown and hidden as
 * pages. Page 1 takes a reference reading and Next sets calibration mode 2. Page 2's Measure
 * button opens a measuring dialog, sets three raw-data status flags to true, and polls them every
 * 300 ms for up to 60 s. Another part of the app clears those flags to signal start, stop or data.
 * Data leads through updateBpDate to the result page, where Done sends mode 1 with both readings.
 * A stop, a zero result or a timeout leads to the try-again page, which returns to page 1. The
 * screen is kept on while the dialog exists.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.BioBpData;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgMeasuringOK;
import com.ralneza.bodysensor.sharepreference.RawDataStatusKey;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;

import java.util.List;

public class DFCalibration extends DFBaseFromRight implements View.OnClickListener {

    private MainActivity mActivity;
    private RelativeLayout mButtonNextLayout;
    private RelativeLayout mButtonMeasuringLayout;
    private RelativeLayout mButtonResultLayout;
    private LinearLayout mPwtt_annotation1;
    private RelativeLayout mPwtt_annotation2;

    private LinearLayout mMeasuring_annotation;

    private Button mMeasuringButton;

    private LinearLayout result_annotation;

    private TextView resultMeasuring_data;

    private LinearLayout resultMeasuring_annotation;

    private Button mDoneButton;
    private EditText mSystolic;
    private EditText mDiastolic;
    private Button mNextButton;
    /**
     * A values are read when Next is pressed and B values when Done is pressed, both from the same
     * two input fields.
     */
    private int mDiastolicDataA;
    private int mDiastolicDataB;
    private int mSystolicDataA;
    private int mSystolicDataB;
    private MGActivityTrackerApi mMaxwellBLE;
    private DlgMeasuringOK dlgMeasuring = new DlgMeasuringOK();
    private DBProgramData mPD;
    private SharedPrefWrapper mSharedPref;

    private LinearLayout mTryAgainLayout;
    private RelativeLayout mTryAgainButtonLayout;
    private Button mTryAgainButton;
    /**
     * Not null only while a measurement is being polled. onDestroy uses this to decide whether to
     * reset and slow the band.
     */
    private CountDownTimer mTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        // Keeps the screen awake during the measurement; onDestroy clears the flag.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View view = inflater.inflate(R.layout.df_calibration_notify, container);
        mMaxwellBLE = MGActivityTracker.getInstance(getActivity());
        mPD = DBProgramData.getInstance();
        mSharedPref = SharedPrefWrapper.getInstance();

        initInputDate(view);
        initPage1(view);
        initPage2(view);
        initPage3(view);
        initPage4(view);

        return view;
    }

    @Override
    public void onDestroy() {
        // A measurement still running is stopped: the calibration is reset and the band slowed.
        if (mTimer != null) {
            mTimer.cancel();
            MXWApp.setCalibrationSetting(0, 0, 0, 0, 0);
            mMaxwellBLE.setSlowDown();
        }
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    private void initInputDate(View view) {
        mSystolic = (EditText) view.findViewById(R.id.pwtt_systolic);
        mDiastolic = (EditText) view.findViewById(R.id.pwtt_diastolic);
    }

    private void initPage1(View view) {
        mPwtt_annotation1 = (LinearLayout) view.findViewById(R.id.pwtt_annotation1);
        mPwtt_annotation2 = (RelativeLayout) view.findViewById(R.id.pwtt_annotation2);
        mButtonNextLayout = (RelativeLayout) view.findViewById(R.id.nexe_button_layout);
        mNextButton = (Button) view.findViewById(R.id.next);
        mNextButton.setOnClickListener(this);
    }

    private void initPage2(View view) {
        mMeasuring_annotation = (LinearLayout) view.findViewById(R.id.next_annotation);
        mButtonMeasuringLayout = (RelativeLayout) view.findViewById(R.id.measuring_button_layout);
        // Pages 2 to 4 hide their own groups here, so only page 1 is visible at first.
        mMeasuring_annotation.setVisibility(View.GONE);
        mButtonMeasuringLayout.setVisibility(View.GONE);
        mMeasuringButton = (Button) view.findViewById(R.id.measuring);
        mMeasuringButton.setOnClickListener(this);
    }

    private void initPage3(View view) {
        result_annotation = (LinearLayout) view.findViewById(R.id.result_annotation);
        mButtonResultLayout = (RelativeLayout) view.findViewById(R.id.result_button_layout);
        resultMeasuring_annotation = (LinearLayout) view.findViewById(R.id.pwtt_measuring_layout);
        resultMeasuring_data = (TextView) view.findViewById(R.id.pwtt_measuring_data);

        mDoneButton = (Button) view.findViewById(R.id.done);
        mDoneButton.setOnClickListener(this);
        result_annotation.setVisibility(View.GONE);
        mButtonResultLayout.setVisibility(View.GONE);

        mDoneButton.setVisibility(View.GONE);
    }

    private void initPage4(View view) {

        mTryAgainLayout = (LinearLayout) view.findViewById(R.id.try_again_annotation);
        mTryAgainButtonLayout = (RelativeLayout) view.findViewById(R.id.try_again_button_layout);
        mTryAgainButton = (Button) view.findViewById(R.id.try_again);
        mTryAgainButton.setOnClickListener(this);
        mTryAgainLayout.setVisibility(View.GONE);
        mTryAgainButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Reads the stored blood-pressure records for the target device and looks only at the first
     * one, because minSize is at most 1. An empty list changes no views, so the measuring page
     * stays up.
     */
    private void updateBpDate() {
        List<BioBpData> list = mPD.queryBioBp(mPD.getTargetDeviceMac());
        if (list.size() == 0) {
        } else {
            int minSize = list.size() < 1 ? list.size() : 1;
            for (int index = 0; index < minSize; index++) {
                BioBpData bpData = list.get(index);
                // Both values below 1 count as a failed reading: the calibration is reset and the
                // try-again page is shown.
                if (bpData.sys < 1 && bpData.dia < 1) {
                    MXWApp.setCalibrationSetting(0, 0, 0, 0, 0);
                    mMeasuring_annotation.setVisibility(View.GONE);
                    mButtonMeasuringLayout.setVisibility(View.GONE);
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mTryAgainButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    mMeasuring_annotation.setVisibility(View.GONE);
                    mButtonMeasuringLayout.setVisibility(View.GONE);
                    result_annotation.setVisibility(View.VISIBLE);
                    mButtonResultLayout.setVisibility(View.VISIBLE);
                    mPwtt_annotation2.setVisibility(View.VISIBLE);
                    mDoneButton.setVisibility(View.VISIBLE);

                    // For example, sys 120 and dia 80 show "Here120/80".
                    resultMeasuring_data.setText("Here" + bpData.sys + "/" + bpData.dia);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each button acts only while it is visible, so clicks on hidden pages are ignored.
        if (v == mNextButton) {
            if (mButtonNextLayout.getVisibility() == View.VISIBLE) {
                // Speed-up is paired with setSlowDown on every exit of the measurement timer:
                // timeout, stop, data received, or the dialog closed.
                mMaxwellBLE.setSpeedUp();
                mPwtt_annotation1.setVisibility(View.GONE);
                mPwtt_annotation2.setVisibility(View.GONE);
                mButtonNextLayout.setVisibility(View.GONE);

                mMeasuring_annotation.setVisibility(View.VISIBLE);
                mButtonMeasuringLayout.setVisibility(View.VISIBLE);

                // Mode 2 is sent before the measurement starts. It is reset to 0 on every failure
                // path, and replaced with mode 1 on Done.
                MXWApp.setCalibrationSetting(2, 0, 0, 0, 0);

                // Both fields must be filled to use the typed values. If either is empty, both
                // fall back to 110/70. parseInt throws on text that is not a number.
                if (mSystolic.getText().toString().length() != 0 && mDiastolic.getText().toString().length() != 0) {
                    mSystolicDataA = Integer.parseInt(mSystolic.getText().toString());
                    mDiastolicDataA = Integer.parseInt(mDiastolic.getText().toString());
                } else {
                    mSystolicDataA = 110;
                    mDiastolicDataA = 70;
                }
            }
        } else if (v == mMeasuringButton) {
            if (mMeasuringButton.getVisibility() == View.VISIBLE) {
                dlgMeasuring.setTitle(getString(R.string.measuring_calibration_message));
                dlgMeasuring.showHelper(mActivity);

                // The three flags are set to true after the device function call. The timer's
                // ticks then watch for each one being cleared to false.
                MXWApp.SetDeviceFunction();
                mSharedPref.setRawDataStatus(RawDataStatusKey.BP_MEASURING_START, true);
                mSharedPref.setRawDataStatus(RawDataStatusKey.BP_MEASURING_STOP, true);
                mSharedPref.setRawDataStatus(RawDataStatusKey.BP_GET_DATA, true);

                timestart();
            }
        } else if (v == mDoneButton) {
            if (mDoneButton.getVisibility() == View.VISIBLE) {
                if (mSystolic.getText().toString().length() != 0 && mDiastolic.getText().toString().length() != 0) {
                    mSystolicDataB = Integer.parseInt(mSystolic.getText().toString());
                    mDiastolicDataB = Integer.parseInt(mDiastolic.getText().toString());
                } else {
                    mSystolicDataB = 110;
                    mDiastolicDataB = 70;
                }
                // Example: 120/80 typed at Next and empty fields at Done send (1, 120, 80, 110,
                // 70).
                MXWApp.setCalibrationSetting(1, mSystolicDataA, mDiastolicDataA, mSystolicDataB, mDiastolicDataB);
                viewDismiss();
            }
        } else if (v == mTryAgainButton) {
            if (mTryAgainButton.getVisibility() == View.VISIBLE) {
                // Leads back to page 1 so a new reference reading can be taken. The failure path
                // has already reset the calibration to 0.
                mTryAgainLayout.setVisibility(View.GONE);
                mTryAgainButtonLayout.setVisibility(View.GONE);
                mPwtt_annotation1.setVisibility(View.VISIBLE);
                mPwtt_annotation2.setVisibility(View.VISIBLE);
                mButtonNextLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Polls for 60 s at 300 ms steps. onFinish runs only on timeout, because both tick exits call
     * cancel first; it resets the calibration and shows try-again.
     */
    public void timestart() {
        mTimer = new CountDownTimer(60000, 300) {
            @Override
            public void onFinish() {
                mTimer = null;
                MXWApp.setCalibrationSetting(0, 0, 0, 0, 0);
                dlgMeasuring.setdismiss();
                mMeasuring_annotation.setVisibility(View.GONE);
                mButtonMeasuringLayout.setVisibility(View.GONE);
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mTryAgainButtonLayout.setVisibility(View.VISIBLE);
                mMaxwellBLE.setSlowDown();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // While the start flag is cleared, a data read is requested on every tick.
                if (!mSharedPref.getRawDataStatus(RawDataStatusKey.BP_MEASURING_START)) {
                    mMaxwellBLE.readBioBpData(0);
                }
                // The checks are not exclusive. If the stop and data flags are both cleared in the
                // same tick, the failure views are shown and then updateBpDate also runs.
                if (!mSharedPref.getRawDataStatus(RawDataStatusKey.BP_MEASURING_STOP)) {
                    mMaxwellBLE.setSlowDown();
                    MXWApp.setCalibrationSetting(0, 0, 0, 0, 0);
                    mMeasuring_annotation.setVisibility(View.GONE);
                    mButtonMeasuringLayout.setVisibility(View.GONE);
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mTryAgainButtonLayout.setVisibility(View.VISIBLE);
                    // Cancelling inside onTick stops the ticks and skips onFinish. Nulling mTimer
                    // keeps onDestroy from resetting a measurement that has already ended.
                    cancel();
                    mTimer = null;
                    dlgMeasuring.setdismiss();
                }
                if (!mSharedPref.getRawDataStatus(RawDataStatusKey.BP_GET_DATA)) {
                    updateBpDate();
                    cancel();
                    mTimer = null;
                    dlgMeasuring.setdismiss();
                    mMaxwellBLE.setSlowDown();
                }
            }
        }.start();
    }

    @Override
    public String getDialogTag() {
        return "df_calibration";
    }


}
