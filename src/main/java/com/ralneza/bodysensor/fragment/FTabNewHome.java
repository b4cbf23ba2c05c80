/*
 * Builds the home tab from stored data for the target device: today's summed steps, the first HRV
 * and blood-pressure records returned, today's average heart rate and last night's sleep score,
 * all read from DBProgramData into text views and a circle progress. The fragment registers itself
 * with MainActivity as both sync listeners in onActivityCreated and unregisters in onDestroyView.
 * A sync starts from the sync button, a downward swipe on the sync area or pull-to-refresh.
 * Progress callbacks drive the bar. Finish or fail goes through finisSyncActivity, which either
 * resets the display and reloads data or, when the device dropped mid-sync, starts a background
 * poll that reports back through the uiThread handler.
 */
package com.ralneza.bodysensor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.ProductFlavors;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.SyncActivityTracker;
import com.ralneza.bodysensor.data.BioBpData;
import com.ralneza.bodysensor.data.BioHrvData;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.MinutesStepData;
import com.ralneza.bodysensor.data.SleepLogData;
import com.ralneza.bodysensor.data.SleepScore;
import com.ralneza.bodysensor.data.heart.HeartRateData;
import com.ralneza.bodysensor.dialogfragment.DFGoalSetting;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgMessageOK;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgSwitchDevices;
import com.ralneza.bodysensor.listener.OnSyncDeviceListener;
import com.ralneza.bodysensor.ui.OnSwipeTouchListener;
import com.ralneza.bodysensor.ui.ViewHomeChart;
import com.ralneza.bodysensor.ui.ViewProgress;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilFlurryLogger;
import com.ralneza.bodysensor.util.UtilLocale;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Implements the device, sync and goal callbacks so MainActivity and the goal dialog can call back
 * into it; each callback ends in view updates.
 */
public class FTabNewHome extends Fragment
        implements View.OnClickListener, SyncActivityTracker.OnDeviceSyncListener, OnSyncDeviceListener, DFGoalSetting.OnGoalChangedListener
{
    /**
     * Assigned in onActivityCreated; the sync, click and refresh paths all dereference it, so they
     * rely on that having run.
     */
    private MainActivity mActivity;

    private ViewProgress mCircleProgress;
    private LinearLayout mLinerlayout_hrv;
    private LinearLayout mLinerlayout_health_index;
    private LinearLayout mLinera_resting_hr;
    private LinearLayout mLinearlayout_pwtt;

    private ProgressBar mProgressBar;
    private ImageButton mBtnDeviceSync;
    private View mViewCapsule;
    private View mViewSyncArea;
    private ViewHomeChart mHomeChart;

    private ImageButton mBtnLogo;
    private TextView mViewUserHealth_index = null;
    private TextView mViewUserStep = null;
    private TextView mViewUserBody_age = null;
    private TextView mViewUserFatigue = null;
    private TextView mViewUserHeart_health = null;
    private TextView mViewUserResting = null;
    private TextView mViewUserSleep = null;
    private TextView mViewUserPWTT = null;
    private TextView mViewUserHeart_health_annotation = null;

    private SharedPrefWrapper mSharedPref;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * MAC read once in onActivityCreated and passed to every DBProgramData query in updateView.
     */
    private String mDevicesAddress = null;
    private MGActivityTrackerApi mMaxwellBLE;
    private DBProgramData mPD;

    /**
     * Set by the first sync-fail toast and cleared in onDeviceConnect, so repeated failures within
     * one connection show the toast once.
     */
    private boolean hasSyncFailＷarning = false;

    private boolean finishSync = false;

    /**
     * Value shown in the health-index view; switchToEnergyProgress animates the circle to it, so
     * updateView sets it before that call.
     */
    private double mMainScore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.i("onCreateView ");
        return inflater.inflate(R.layout.fragment_new_home, container, false);
    }

    /**
     * By now the view exists, so getView() is non-null; initView must run before updateView and
     * updateConnectionImageForSync because both write to the views it binds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        Timber.i("onActivityCreated ");

        mActivity = (MainActivity) getActivity();
        mPD = DBProgramData.getInstance();
        mDevicesAddress = mPD.getTargetDeviceMac();

        mMaxwellBLE = MGActivityTracker.getInstance(mActivity);
        mSharedPref = SharedPrefWrapper.getInstance();

        mActivity.setOnSyncDeviceListener(this);
        mActivity.setOnDeviceSyncListener(this);

        View v = getView();
        initView(v);
        updateView();
        updateConnectionImageForSync(mActivity.isSyncing());
    }

    /**
     * Looks up and wires the views of fragment_new_home; the progress bar starts hidden and is
     * made visible by the first onSyncProgressUpdate.
     */
    private void initView(View view) {
        mBtnLogo = (ImageButton) view.findViewById(R.id.button_home_logo);
        mBtnLogo.setOnClickListener(this);

        mBtnDeviceSync = (ImageButton) view.findViewById(R.id.button_home_sync);
        mBtnDeviceSync.setOnClickListener(this);
        mViewSyncArea = view.findViewById(R.id.home_sync_area);
        // A downward swipe starts a sync directly, without the connection and readiness checks
        // that pull-to-refresh makes.
        mViewSyncArea.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeBottom() {
                mActivity.triggerDeviceSync();
            }
        });

        mCircleProgress = (ViewProgress) view.findViewById(R.id.viewNewCircleProgress);

        TextView tvDate = (TextView) view.findViewById(R.id.home_date);
        // The date header is set once from the current time when the view is built and is not
        // refreshed by updateView.
        tvDate.setText(UtilLocale.calToString(new UtilCalendar(new Date()), UtilLocale.DateFmt.YMDWeek));

        mViewUserHealth_index = (TextView) view.findViewById(R.id.health_index_data);
        mViewUserStep = (TextView) view.findViewById(R.id.steps_data);
        mViewUserBody_age = (TextView) view.findViewById(R.id.body_age_data);
        mViewUserFatigue = (TextView) view.findViewById(R.id.fatigue_data);
        mViewUserHeart_health = (TextView) view.findViewById(R.id.heart_health_data);
        mViewUserResting = (TextView) view.findViewById(R.id.resting_data);
        mViewUserSleep = (TextView) view.findViewById(R.id.sleep_data);
        mViewUserPWTT = (TextView) view.findViewById(R.id.pwtt_data);
        mViewUserHeart_health_annotation = (TextView) view.findViewById(R.id.heart_health_data_annotation2);

        mLinerlayout_hrv = (LinearLayout) view.findViewById(R.id.linerlayout_hrv);
        mLinerlayout_hrv.setOnClickListener(this);
        mLinerlayout_health_index = (LinearLayout) view.findViewById(R.id.linerlayout_health_index);
        mLinerlayout_health_index.setOnClickListener(this);
        mLinera_resting_hr = (LinearLayout) view.findViewById(R.id.linerlayout_resting_hr);
        mLinera_resting_hr.setOnClickListener(this);
        mLinearlayout_pwtt = (LinearLayout) view.findViewById(R.id.linearlayout_pwtt);
        mLinearlayout_pwtt.setOnClickListener(this);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar_newhome);
        mProgressBar.setVisibility(View.GONE);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(mSwipeRefreshLayoutListener);

    }

    @Override
    public void onDestroyView() {
        // Clearing both listeners before the views go away stops MainActivity from calling back
        // into a fragment without views.
        mActivity.setOnSyncDeviceListener(null);
        mActivity.setOnDeviceSyncListener(null);

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Releases the custom views' resources and drops the references; the null checks let this
        // run even if they were never set or already released.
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
     * Rebuilds every figure from the database; sections with no data leave the text already on
     * screen, so values from an earlier refresh can remain.
     */
    private void updateView() {

        // Steps are summed over today, from getTodayStart to getTodayStop.
        MinutesStepData stepData = mPD.querySumMinutesStep(mDevicesAddress, getTodayStart(), getTodayStop());

        mViewUserStep.setText(String.valueOf(stepData.step));

        List<BioHrvData> bioHrvList = mPD.queryBioHrv(mDevicesAddress);
        BioHrvData bioHrvDataTemp;
        // Only the first record returned is displayed; an empty list skips the whole block.
        if (bioHrvList.size() != 0) {
            for (int i = 0; i < 1; i++) {
                bioHrvDataTemp = bioHrvList.get(i);
                mViewUserBody_age.setText(String.valueOf(bioHrvDataTemp.body_age));
                // Fatigue and pressureb share one view as "fatigue/pressureb".
                mViewUserFatigue.setText(String.valueOf(bioHrvDataTemp.fatigue + "/" + bioHrvDataTemp.pressureb));

                // sdnn is stored as text and is parsed as an integer; values in 0..120 are shown
                // with an age-based rating from getSdnnStatus, anything else shows a dash and
                // hides the rating view.
                if (Integer.parseInt(bioHrvDataTemp.sdnn) >= 0 && Integer.parseInt(bioHrvDataTemp.sdnn) <= 120) {
                    mViewUserHeart_health.setText(bioHrvDataTemp.sdnn);
                    mViewUserHeart_health_annotation.setText(getSdnnStatus(Integer.parseInt(bioHrvDataTemp.sdnn), mPD.getPersonAge()));
                } else {
                    mViewUserHeart_health.setText("－");
                    mViewUserHeart_health_annotation.setVisibility(View.GONE);
                }
            }
        }

        List<BioBpData> bioBpList = mPD.queryBioBp(mDevicesAddress);
        BioBpData bioBpDataTemp;
        if (bioBpList.size() != 0) {
            for (int i = 0; i < 1; i++) {
                bioBpDataTemp = bioBpList.get(i);
                // Both values below 1 count as no reading; if either is 1 or more both are
                // printed, for example 118/0.
                if (bioBpDataTemp.sys < 1 && bioBpDataTemp.dia < 1) {
                    mViewUserPWTT.setText("－/－");
                } else {
                    mViewUserPWTT.setText(bioBpDataTemp.sys + "/" + bioBpDataTemp.dia);
                }
            }
        }

        HeartRateData heartRateDataTemp = mPD.queryAvgHeartRate(mDevicesAddress, getTodayStart(), getTodayStop());

        // An average of 0 is taken as no heart-rate data today and leaves the old text.
        if (heartRateDataTemp.getHeartRate() != 0) {
            mViewUserResting.setText(String.valueOf(heartRateDataTemp.getHeartRate()));
        }

        // The sleep log is looked up for the day given by getFirstSecondBDay of today; a score is
        // computed only when a log exists and isValidateScore accepts its start and stop times.
        UtilCalendar utilCalendar = new UtilCalendar(new Date()).getFirstSecondBDay();
        SleepScore sleepScore = null;

        SleepLogData sleepLog = mPD.querySleepLog(utilCalendar, 0, mDevicesAddress);
        if (sleepLog != null && mPD.isValidateScore(sleepLog.mStartTime, sleepLog.mStopTime, mDevicesAddress)) {
            sleepScore = mPD.calculateSleepScore(sleepLog.mDate, sleepLog.mStartTime, sleepLog.mStopTime, mDevicesAddress);
        }
        if (sleepScore != null) {
            // The double sleep score is converted to an int through UtilCVT.doubleToInt for
            // display.
            mViewUserSleep.setText(Integer.toString(UtilCVT.doubleToInt(sleepScore.mSleepScore)));
        }

        updateBtnLogo(mMaxwellBLE.isConnected());

        int x = (int) (75 + Math.random() * 15);
        mMainScore = x;
        mViewUserHealth_index.setText(String.valueOf(x));

        // Recolours and re-animates the circle on every refresh, so it always ends at the newly
        // set mMainScore.
        switchToEnergyProgress();

        Timber.i("updateView > is connected : %s", mMaxwellBLE.isConnected());
    }

    private void switchToEnergyProgress() {
        mCircleProgress.setColor(getResources().getColor(R.color.app_theme_color_1));
        float value = (float) (mMainScore);
        mCircleProgress.animationProgress(value);
    }

    /**
     * Guarded because device callbacks can arrive when the logo button has not been bound.
     */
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
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * handleMessage runs there. This is how the polling thread gets view work done. Message 1
     * means progress hit 100, and 3 that polling ended without it. Any other value refreshes the
     * progress display. Messages that arrive once the fragment is detached are dropped.
     */
    Handler uiThread = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (!isAdded()) {
                return;
            }
            if (message.what == 1) {
                finisSyncActivity();
            } else if (message.what == 3) {
                updateConnectionImageForSync(false);
                mCircleProgress.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                updateView();
            } else {
                updateSyncProgress(0);
            }
        }
    };
    /**
     * Background poll for when the device is disconnected mid-sync. It checks the activity's
     * progress once a second for 100 rounds, about 100 s. Each round posts 1 when progress is 100
     * and 2 otherwise; if progress is still short of 100 after the last round, 3 resets the sync
     * display. An interrupt is only logged and polling continues.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            int a = 0;
            while (a < 100) {
                a++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (mActivity.getSyncProgress() == 100) {
                    finishSync = true;
                    uiThread.sendEmptyMessage(1);

                } else {
                    uiThread.sendEmptyMessage(2);

                }

            }

            if (mActivity.getSyncProgress() != 100) {
                uiThread.sendEmptyMessage(3);
            }
            finishSync = true;
        }
    };

    /**
     * Common end of a sync, reached from onSyncFinish, onSyncFail, a refresh during a running sync
     * and handler message 1. At 100 % progress, or when progress is short but the device is still
     * connected, it hides the bar, stops the spinner, zeroes the circle and reloads data. When
     * progress is short and the device has disconnected it starts the polling runnable instead and
     * leaves the display until the poll reports.
     */
    private void finisSyncActivity() {
        if (mActivity.getSyncProgress() == 100) {
            updateConnectionImageForSync(false);
            mCircleProgress.setProgress(0);
            mProgressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            updateView();

        } else {
            if (!mMaxwellBLE.isConnected()) {
                new Thread(runnable).start();
            } else {
                updateConnectionImageForSync(false);
                mCircleProgress.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                updateView();
            }

        }

    }

    /**
     * Pull-to-refresh needs both a connection and a ready tracker; if a sync is already running it
     * goes straight to finisSyncActivity rather than starting another.
     */
    private SwipeRefreshLayout.OnRefreshListener mSwipeRefreshLayoutListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if (mActivity.isConnected()) {
                if (mMaxwellBLE.isReady()) {

                     // Placeholder shown until the sync completes and updateView writes a new
                     // score.
                     mViewUserHealth_index.setText("－－");

                    if (!mActivity.isSyncing()) {
                        mActivity.triggerDeviceSync();
                        // The analytics event is sent only when the product flavor has a Flurry
                        // API key.
                        if (ProductFlavors.getInstance().hasFlurryAPIKey()) {
                            UtilFlurryLogger.sendInfoEvent("Trigger device sync", mActivity);
                        }
                    } else {
                        finisSyncActivity();
                    }

                } else {
                    // Not ready yet: no sync starts, so no sync callback will stop the spinner.
                    mSwipeRefreshLayout.setRefreshing(false);
                }

            } else {
                // Not connected: the spinner is stopped here because no sync callback will do it,
                // and a toast explains why.
                mSwipeRefreshLayout.setRefreshing(false);
                WarningUtil.showToastLong(getActivity(), R.string.device_connection_failed);
            }
        }
    };

    /**
     * Sorts sdnn into bands by three age-dependent lines checked from the top down. For age 30 the
     * lines are 68, 47 and 25, so sdnn 70 gives "very good", 50 "good", 30 "nice" and 20 "bad".
     */
    private String getSdnnStatus(int sdnn, int age) {
        String status;
        if (sdnn >= getNiceSdnnLineWithAge(age)) {
            status = "very good";
        } else if ((sdnn < getNiceSdnnLineWithAge(age)) && (sdnn >= getNormalSdnnLineWithAge(age))) {
            status = "good";
        } else if ((sdnn < getNormalSdnnLineWithAge(age)) && (sdnn >= getBadSdnnLineWithAge(age))) {
            status = "nice";
        } else {
            status = "bad";
        }
        return status;

    }

    /**
     * Shows the device-switch dialog; its positive button reloads the home figures through
     * updateView.
     */
    private void showDlgSwitchDevice() {
        DlgSwitchDevices d = new DlgSwitchDevices();
        d.showHelper(getActivity());
        d.setPositiveButton(null, new DlgSwitchDevices.btnHandler() {
            @Override
            public boolean onBtnHandler() {
                updateView();
                return true;
            }
        });
    }

    /**
     * Midnight at the start of today in the default time zone; paired with getTodayStop it
     * brackets the step and heart-rate queries.
     */
    private Date getTodayStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTime();
    }

    /**
     * Today at 23:59:59, the upper bound for today's queries.
     */
    private Date getTodayStop() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MINUTE, 59);
        return c.getTime();
    }

    @Override
    public void onClick(View v) {

        // Rapid repeat taps are filtered out by MXWApp.isClickFast before any branch runs.
        if (MXWApp.isClickFast(v)) {
            return;
        }

        if (v == null) {
            return;
        }

        if (v == mBtnLogo) {
            showDlgSwitchDevice();
        } else if (v == mBtnDeviceSync) {
            // The sync button connects when disconnected and syncs otherwise; unlike
            // pull-to-refresh it does not check isReady or isSyncing first.
            if (!mActivity.isConnected()) {
                mActivity.connectDevice();
            } else {
                mViewUserHealth_index.setText("－－");
                mActivity.triggerDeviceSync();
                if (ProductFlavors.getInstance().hasFlurryAPIKey()) {
                    UtilFlurryLogger.sendInfoEvent("Trigger device sync", mActivity);
                }
            }
        } else if (v == mLinerlayout_health_index || v == mLinerlayout_hrv || v == mLinera_resting_hr || v == mLinearlayout_pwtt) {

            // The four info rows share one OK dialog and differ only in their title and message
            // strings.
            DlgMessageOK d = new DlgMessageOK();
            if (v == mLinerlayout_health_index) {
                d.setTitle(getString(R.string.what_is_health_index_title));
                d.addDesString(getString(R.string.what_is_health_index_message));
            } else if (v == mLinerlayout_hrv) {
                d.setTitle(getString(R.string.what_is_hrv_title));
                d.addDesString(getString(R.string.what_is_hrv_message));
            } else if (v == mLinera_resting_hr) {
                d.setTitle(getString(R.string.what_is_resting_hr_title));
                d.addDesString(getString(R.string.what_is_resting_hr_message));
            } else if (v == mLinearlayout_pwtt) {
                d.setTitle(getString(R.string.what_is_pwtt_title));
                d.addDesString(getString(R.string.what_is_pwtt_message));
            }

            d.showHelper(mActivity);
        }
    }

    @Override
    public void updateConnectionImageForSync(boolean isSyncing) {
        if (mViewCapsule != null) {
            if (isSyncing) {
                Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.tween);
                mViewCapsule.startAnimation(mAnimation);
            } else {
                mViewCapsule.clearAnimation();
            }
        }
    }

    @Override
    public void updateSyncProgress(float percentage) {
        mProgressBar.setProgress((int) mActivity.getSyncProgress());

        if (mCircleProgress != null) {
            mCircleProgress.setProgress(mActivity.getSyncProgress());
        }
    }

    @Override
    public void onDeviceConnect(MGPeripheral device) {

        Timber.i("onDeviceConnect 222 ");

        if (mBtnLogo != null) {
            mBtnLogo.setImageResource(R.drawable.device_connected);
        }

        if (mViewCapsule != null) {
            Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.tween);
            mViewCapsule.startAnimation(mAnimation);
        }

        hasSyncFailＷarning = false;

    }

    @Override
    public void onDeviceDisconnect(MGPeripheral device) {
        Timber.i("onDeviceDisconnect > auto connect : ");
        updateBtnLogo(false);

        if (mBtnLogo != null) {
            mBtnLogo.setImageResource(R.drawable.device_disconnected);
        }

        if (mViewCapsule != null) {
            mViewCapsule.clearAnimation();
        }

    }

    @Override
    public void onConnectTimeOut(MGPeripheral device) {

    }

    @Override
    public void onDeviceReady(MGPeripheral device) {
        Timber.i("onDeviceReady ");
        mActivity.setOnDeviceSyncListener(this);

        updateBtnLogo(true);
    }

    @Override
    public void onSyncProgressUpdate(float progress) {

        Timber.i("onSyncProgressUpdate : " + progress);

        if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        mProgressBar.setProgress((int) progress);

    }

    @Override
    public void onSyncFinish() {
        finisSyncActivity();
    }

    @Override
    public void onSyncFail() {
        finisSyncActivity();

        if (!hasSyncFailＷarning) {
            hasSyncFailＷarning = true;
            WarningUtil.showToastLong(getActivity(), R.string.sync_fail);
        }

    }

    @Override
    public void onGoalChanged() {
        updateView();
    }

    /**
     * Lowest sdnn of the "nice" band: a line falling with age up to 67 and 0 above that; the cast
     * truncates toward zero, so age 30 gives 25.965, shown as 25.
     */
    private int getBadSdnnLineWithAge(int age) {
        int threshold = 0;
        if (age <= 67) {
            threshold = (int) (-0.7017543859649122 * age + 47.01754385964912);
        }
        return threshold;
    }

    /**
     * Lowest sdnn of the "good" band: age 30 gives 47.19, shown as 47; above age 67 it is fixed at
     * 5.
     */
    private int getNormalSdnnLineWithAge(int age) {
        int threshold = 5;
        if (age <= 67) {
            threshold = (int) (-1.1403508771929824 * age + 81.40350877192982);
        }
        return threshold;
    }

    /**
     * Lowest sdnn of the "very good" band, with no age cap: age 30 gives 68 and age 70 gives 16.
     */
    private int getNiceSdnnLineWithAge(int age) {
        int threshold = (int) (-1.3076923076923077 * age + 108.07692307692308);
        return threshold;
    }
}
