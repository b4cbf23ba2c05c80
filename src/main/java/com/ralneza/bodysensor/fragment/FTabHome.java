/*
 * Home tab that shows today's step total, calories, distance, goal progress ring and hourly chart
 * for the current target device, along with the device connection and sync state.
 * onActivityCreated registers the fragment with MainActivity for sync and connection callbacks and
 * builds the views; onDestroyView unregisters it, and onDetach releases the ring and chart.
 * updateView recomputes everything from the hourly records stored for today, and the goal dialog,
 * the device switch dialog and the end of a sync each call it again. During a sync, the ring shows
 * the sync progress stored in MainActivity instead of goal progress.
 */
package com.ralneza.bodysensor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralneza.bodysensor.BuildConfig;
import com.ralneza.bodysensor.GroupActivity;
import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.ProductFlavors;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.SyncActivityTracker;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.activity.HourlyRecordData;
import com.ralneza.bodysensor.dialogfragment.DFGoalSetting;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgHomeSwitch;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgSwitchDevices;
import com.ralneza.bodysensor.listener.OnSyncDeviceListener;
import com.ralneza.bodysensor.ui.OnSwipeTouchListener;
import com.ralneza.bodysensor.ui.ViewHomeChart;
import com.ralneza.bodysensor.ui.ViewProgress;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilFlurryLogger;
import com.ralneza.bodysensor.util.UtilFormula;
import com.ralneza.bodysensor.util.UtilLocale;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;
import com.ixvanix.bluetooth.activitytracker.UnitType;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class FTabHome extends Fragment
        implements View.OnClickListener, SyncActivityTracker.OnDeviceSyncListener, OnSyncDeviceListener, DFGoalSetting.OnGoalChangedListener {

    private MainActivity mActivity = null;
    /**
     * Data store singleton that supplies profile values, the target device MAC and hourly records.
     */
    private DBProgramData mPD;

    private MGActivityTrackerApi mMaxwellBLE;
    private SharedPrefWrapper mSharedPref;

    //all the views
    private TextView mTextProfileName;
    private ImageButton mBtnLogo, mBtnDeviceSync;
    private ViewProgress mCircleProgress;
    private ViewHomeChart mHomeChart;
    private TextView mViewUserStep = null;
    private Button mBtnGoal = null;
    private TextView mViewCalories = null;
    private TextView mViewDistance = null;
    private TextView mViewDistanceHint = null;
    private View mViewSyncArea;

    /**
     * The device area that is animated while a sync or connection is in progress.
     */
    private View mViewCapsule;

    /**
     * Today's step total as a double, so it can be divided by the goal without integer truncation.
     */
    private double mMainScore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.i("onCreateView ");
        // Views are looked up later in onActivityCreated, once the activity can be cast and the
        // singletons are available.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Timber.i("onActivityCreated ");

        mActivity = (MainActivity) getActivity();
        mPD = DBProgramData.getInstance();
        mMaxwellBLE = MGActivityTracker.getInstance(mActivity);
        mSharedPref = SharedPrefWrapper.getInstance();

        // register listener
        mActivity.setOnSyncDeviceListener(this);
        mActivity.setOnDeviceSyncListener(this);

        // initView has to run before updateView, because updateView writes to the views it finds.
        initView(getView());
        updateView();
        updateConnectionImageForSync(mActivity.isSyncing());
    }

    private void initView(View v) {

        mTextProfileName = (TextView) v.findViewById(R.id.home_profile_name);  // on top

        // device capsule
        mBtnLogo = (ImageButton) v.findViewById(R.id.button_home_logo);
        mBtnLogo.setOnClickListener(this);
        mBtnDeviceSync = (ImageButton) v.findViewById(R.id.button_home_sync);
        mBtnDeviceSync.setOnClickListener(this);
        mViewSyncArea = v.findViewById(R.id.home_sync_area);
        // Swiping down on the sync area starts a sync, the same as tapping the sync button while
        // connected.
        mViewSyncArea.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeBottom() {
                mActivity.triggerDeviceSync();
            }
        });

        // whole
        mCircleProgress = (ViewProgress) v.findViewById(R.id.home_circle_progress);
        mHomeChart = (ViewHomeChart) v.findViewById(R.id.home_chart);

        // personal
        mBtnGoal = (Button) v.findViewById(R.id.btn_home_use_goal);
        mBtnGoal.setOnClickListener(this);
        TextView textCurrDate = (TextView) v.findViewById(R.id.home_text_today);
        textCurrDate.setText(UtilLocale.calToString(new UtilCalendar(new Date()), UtilLocale.DateFmt.YMDWeek));
        mViewUserStep = (TextView) v.findViewById(R.id.fhTextUserStep);
        mViewCapsule = v.findViewById(R.id.fhCapsule);
        mViewCalories = (TextView) v.findViewById(R.id.fhTextCalories);
        mViewDistance = (TextView) v.findViewById(R.id.fhTextDistance);
        mViewDistanceHint = (TextView) v.findViewById(R.id.fhTextDistanceHint);
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops MainActivity from calling into views that are being destroyed.
        mActivity.setOnSyncDeviceListener(null);
        mActivity.setOnDeviceSyncListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // The released views are set to null so the null checks in later callbacks skip them.
        if (mCircleProgress != null) {
            mCircleProgress.releaseResource();
            mCircleProgress = null;
        }
        if (mHomeChart != null) {
            mHomeChart.releaseResource();
            mHomeChart = null;
        }
        super.onDetach();
    }

    /**
     * Sums the steps of every hourly record between the first and last second of today for the
     * target device, then derives calories from steps, stride and weight, and distance from steps
     * and stride. Distance is shown in kilometres with 2 decimals for metric units and is
     * otherwise converted to miles.
     */
    private void updateView() {

        UtilCalendar uCalendar = new UtilCalendar(new Date());
        String targetDeviceMac = mPD.getTargetDeviceMac();

        mTextProfileName.setText(mPD.getPersonName());

        // sum up daily, calories and distance
        List<HourlyRecordData> listHourly = mPD.queryHourlyData(
                uCalendar.getFirstSecondBDay(), uCalendar.getLastSecondBDay(), targetDeviceMac);
        int stepDaily = 0;
        for (HourlyRecordData hourlyRecordData : listHourly) {
            stepDaily += hourlyRecordData.mStep;
        }
        double strideLength = mPD.getPersonStride();
        double caloriesDaily = UtilFormula.calculateCalories(
                stepDaily, strideLength, mPD.getPersonWeight());
        double distanceDaily = UtilFormula.calculateDistanceInKM(stepDaily, strideLength);

        mMainScore = stepDaily;
        // The sync progress counts as active only strictly between 0 and 100; 0 or 100 fall back
        // to the goal ring.
        if (mActivity.getSyncProgress() > 0 && mActivity.getSyncProgress() < 100) {
            switchToSyncProgress();
        } else {
            switchToEnergyProgress();
        }

        mHomeChart.setHourlyDatas(listHourly);
        mBtnGoal.setText(Integer.toString(mPD.getPersonGoal()));
        mViewUserStep.setText(Integer.toString(UtilCVT.doubleToInt(mMainScore)));
        mViewCalories.setText(Integer.toString(UtilCVT.doubleToInt(caloriesDaily)));
        if (mSharedPref.getProfileUnit() == UnitType.METRIC) {
            mViewDistance.setText(UtilCVT.doubleToString(distanceDaily, 2));
            mViewDistanceHint.setText(getResources().getString(R.string.kilometers));
        } else {
            double miles = UtilCVT.kmToMile(distanceDaily);
            mViewDistance.setText(UtilCVT.doubleToString(miles, 2));
            mViewDistanceHint.setText(getResources().getString(R.string.miles));
        }

        updateBtnLogo(mMaxwellBLE.isConnected());
        Timber.i("updateView > is connected : %s", mMaxwellBLE.isConnected());
    }

    private void switchToEnergyProgress() {
        // show circle progress for main score
        mCircleProgress.setColor(getResources().getColor(R.color.app_theme_color_1));
        // Progress is the share of the goal reached, scaled to percent. For example, 7500 steps
        // with a goal of 10000 gives 0.75, animated to 75.
        float circleProgress = (float) (mMainScore / (double) mPD.getPersonGoal());
        mCircleProgress.animationProgress(circleProgress * 100f);
    }

    /**
     * The sync progress is set directly, without animation, in the board color, so it can be told
     * apart from the goal ring.
     */
    private void switchToSyncProgress() {
        mCircleProgress.setColor(getResources().getColor(R.color.app_theme_board_color));
        mCircleProgress.setProgress(mActivity.getSyncProgress());
    }

    private void updateBtnLogo(boolean isConnected) {
        if (mBtnLogo == null) {
            return;
        }
        if (isConnected) {
            mBtnLogo.setImageResource(R.drawable.device_connected);
        } else {
            mBtnLogo.setImageResource(R.drawable.device_disconnected);
        }
    }

    /**
     * Stops the capsule animation and resets the ring to 0 before recomputing, so updateView can
     * animate the goal ring up from empty.
     */
    private void finisSyncActivity() {
        updateConnectionImageForSync(false);
        mCircleProgress.setProgress(0f);
        updateView();
    }

    /**
     * With group mode built in, the logo offers the device switch or group mode.
     */
    private void showDlgHomeSwitch() {
        new DlgHomeSwitch().setSwitchDeviceButton(new DlgHomeSwitch.btnHandler() {
            @Override
            public boolean onBtnHandler() {
                showDlgSwitchDevice();
                return true;
            }
        }).setSwitchModeButton(null, new DlgHomeSwitch.btnHandler() {
            @Override
            public boolean onBtnHandler() {
                startActivity(new Intent(getActivity(), GroupActivity.class));
                return true;
            }
        }).showHelper(getActivity());
    }

    /**
     * Confirming the dialog refreshes the view, because the target device MAC decides which hourly
     * records updateView sums.
     */
    private void showDlgSwitchDevice() {
        DlgSwitchDevices dlgSwitchDevices = new DlgSwitchDevices();
        dlgSwitchDevices.showHelper(getActivity());
        dlgSwitchDevices.setPositiveButton(null, new DlgSwitchDevices.btnHandler() {
            @Override
            public boolean onBtnHandler() {
                updateView();
                return true;
            }
        });
    }

    //
    // Tapping events
    //
    @Override
    public void onClick(View view) {
        // A click that MXWApp.isClickFast rejects as too soon is ignored.
        if (MXWApp.isClickFast(view)) {
            return;
        }
        if (view == null) {
            return;
        }
        if (view == mBtnLogo) {
            if (BuildConfig.GROUP_MODE_FEATURE_ENABLED) {
                showDlgHomeSwitch();
            } else {
                showDlgSwitchDevice();
            }
        } else if (view == mBtnDeviceSync) {
            // While disconnected, the sync button connects instead of syncing; the analytics event
            // is sent only when the flavor has a Flurry key.
            if (!mActivity.isConnected()) {
                mActivity.connectDevice();
            } else {
                mActivity.triggerDeviceSync();
                if (ProductFlavors.getInstance().hasFlurryAPIKey()) {
                    UtilFlurryLogger.sendInfoEvent("Trigger device sync", mActivity);
                }
            }
        } else if (view == mBtnGoal) {
            DFGoalSetting dfGoalSetting = new DFGoalSetting();
            // The fragment listens for goal changes so the ring and goal button are recomputed
            // through onGoalChanged.
            dfGoalSetting.setOnGoalChangedListener(this);
            dfGoalSetting.showHelper(getActivity());
        }
    }

    //
    // OnDeviceSyncListener functions
    //
    @Override
    public void updateConnectionImageForSync(boolean isUnNormalState) {
        Timber.i("updateConnectionImageForSync : " + isUnNormalState);
        if (mViewCapsule != null) {
            if (isUnNormalState) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.tween);
                mViewCapsule.startAnimation(animation);
            } else {
                mViewCapsule.clearAnimation();
            }
        }
    }

    @Override
    public void updateSyncProgress(float progress) {
        Timber.i("updateSyncProgress : " + progress);
        // The progress is stored in MainActivity so it outlives this view, and updateView reads it
        // back to pick the sync ring.
        mActivity.setSyncProgress(progress);
        if (mCircleProgress != null) {
            mCircleProgress.setProgress(mActivity.getSyncProgress());
        }
    }

    //
    // callback events
    //
    @Override
    public void onDeviceConnect(MGPeripheral peripheral) {
        Timber.i("onDeviceConnect 222 ");
        if (mBtnLogo != null) {
            mBtnLogo.setImageResource(R.drawable.device_connected);
        }
        // capsule animation on
        if (mViewCapsule != null) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.tween);
            mViewCapsule.startAnimation(animation);
        }
    }

    @Override
    public void onDeviceDisconnect(MGPeripheral peripheral) {
        Timber.i("onDeviceDisconnect > auto connect : ");
        updateBtnLogo(false);
        if (mBtnLogo != null) {
            mBtnLogo.setImageResource(R.drawable.device_disconnected);
        }
        // capsule animation off
        if (mViewCapsule != null) {
            mViewCapsule.clearAnimation();
        }
    }

    @Override
    public void onDeviceReady(MGPeripheral peripheralData) {
        Timber.i("onDeviceReady ");
        // register listener
        mActivity.setOnDeviceSyncListener(this);

        updateBtnLogo(true);
    }

    @Override
    public void onConnectTimeOut(MGPeripheral peripheral) {

    }

    @Override
    public void onSyncProgressUpdate(float progress) {
        if (mCircleProgress != null) {
            // Unlike updateSyncProgress, this animates toward the new value; onSyncFinish relies
            // on that animation ending.
            mCircleProgress.setColor(getResources().getColor(R.color.app_theme_board_color));
            mCircleProgress.animationProgress(progress);
        }
    }

    @Override
    public void onSyncFinish() {
        // Finishing waits until the ring animation ends; the listener removes itself first so
        // later animations, including the goal animation that updateView starts, do not call
        // finisSyncActivity again.
        mCircleProgress.setOnAnimationListener(new ViewProgress.OnAnimationListener() {
            @Override
            public void onAnimationFinish() {
                mCircleProgress.setOnAnimationListener(null);
                finisSyncActivity();
            }
        });
    }

    @Override
    public void onSyncFail() {
        // a general error message is shown for device connection failure
        finisSyncActivity();
        WarningUtil.showToastLong(getActivity(), R.string.device_connection_failed);
    }

    //
    // OnGoalChangedListener
    //

    @Override
    public void onGoalChanged() {
        updateView();
    }
}
