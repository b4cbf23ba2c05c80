/*
 * Shows trend charts for activity, sleep or heart rate over a day, week, month or year, placing
 * one child fragment in the detail frame and feeding it records from the DBProgramData singleton.
 * A change of radio button, or onResume, runs updateCurrentView: it resets the shown time to now,
 * swaps in the matching child fragment and then pushes data and a range label to it. The previous
 * and next buttons shift the shared mLocalTime and call only updateView, because the child
 * fragment stays the same. In daily sleep view, mDateIndex and mSleepLogSize also let the user
 * step through several sleep logs within one day before moving to another day. Sharing requests
 * storage permission first and then sends a snapshot of the share area plus the child fragment's
 * share text.
 */
package com.ralneza.bodysensor.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.DSleepData;
import com.ralneza.bodysensor.data.SleepLogData;
import com.ralneza.bodysensor.data.SleepScore;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.TrendType;
import com.ralneza.bodysensor.data.activity.DailyRecordData;
import com.ralneza.bodysensor.data.activity.HourlyRecordData;
import com.ralneza.bodysensor.data.heart.HeartRateData;
import com.ralneza.bodysensor.data.heart.HeartRateTrendData;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgMessageYN;
import com.ralneza.bodysensor.fragment.hrm.FTrendDailyContinueHrm;
import com.ralneza.bodysensor.fragment.hrm.FTrendDailyHrm;
import com.ralneza.bodysensor.fragment.hrm.FTrendWMYContinueHrm;
import com.ralneza.bodysensor.fragment.hrm.FTrendWMYHrm;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilLocale;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Host fragment for the trend tab; child fragments receive a back reference through setFTrend so
 * they can call adjustDate, removeSDYesNo and the sleep-log callbacks.
 */
public class FTabTrend extends Fragment implements View.OnClickListener {
    private DBProgramData mPD;
    private View mViewPrevious;
    private View mViewNext;
    /**
     * Root of the area that shareMyTrend captures as a bitmap.
     */
    private View mViewShare;

    private RadioGroup mRGTrendType;
    private RadioGroup mRGTrendPeriod;
    private TextView mTextDuration;
    private ImageButton mBtnShare;

    /**
     * Child fragments are created once in onCreateView and reused on every swap. The four
     * heart-rate ones are created only for a device with the heart-rate feature, and only the
     * continuous or the non-continuous pair, so the other fields stay null.
     */
    private FTrendA mFTrendA;
    private FTrendSD mFTrendSD;
    private FTrendSNonD mFTrendSNonD;
    private FTrendDailyHrm mFTrendDailyHrm;
    private FTrendDailyContinueHrm mFTrendDailyContinueHrm;
    private FTrendWMYHrm mFTrendWMYHrm;
    private FTrendWMYContinueHrm mFTrendWMYContinueHrm;

    private TrendType mTrendType = TrendType.Activity;
    private TrendPeriod mTrendPeriod = TrendPeriod.Daily;
    /**
     * Local moment whose day, week, month or year is on screen. It is reset to now by
     * calCurrentTime and moved by adjustDate and the sleep-index helpers.
     */
    private UtilCalendar mLocalTime;
    /**
     * Taken once when the view is created and passed to queryDailyData on every activity query.
     */
    private UtilCalendar mTodayUTCDate;
    /**
     * Position of the shown sleep log within the current day, from 0 to mSleepLogSize - 1, or -1
     * when that day has no log.
     */
    private int mDateIndex;
    /**
     * Number of sleep logs stored for the day of mLocalTime, refreshed each time that day changes
     * or a log is deleted.
     */
    private int mSleepLogSize;

    private static final int REQUEST_CODE_IWRITE_EXTERNAL_STORAGE = 105;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_trend, container, false);
        mPD = DBProgramData.getInstance();
        mTodayUTCDate = new UtilCalendar(new java.util.Date());

        initView(v);

        mFTrendA = new FTrendA();
        mFTrendSD = new FTrendSD();
        mFTrendSNonD = new FTrendSNonD();

        mFTrendA.setFTrend(this);
        mFTrendSD.setFTrend(this);
        mFTrendSNonD.setFTrend(this);

        Drawable drawable;
        // The sleep button's background depends on whether the heart button follows it. With heart
        // rate, sleep is the middle segment; without it, the heart button is hidden and sleep
        // becomes the right-hand end.
        if (MXWApp.hasHeartRateFeature(mPD.getTargetDeviceMac())) {
            if (MXWApp.hasContinueHrm(mPD.getTargetDeviceMac())) {
                mFTrendDailyContinueHrm = new FTrendDailyContinueHrm();
                mFTrendWMYContinueHrm = new FTrendWMYContinueHrm();
            } else {
                mFTrendDailyHrm = new FTrendDailyHrm();
                mFTrendWMYHrm = new FTrendWMYHrm();
            }
            RadioButton button;
            button = (RadioButton) v.findViewById(R.id.rgb_trend_sleep);
            drawable = getContext().getResources().getDrawable(R.drawable.rb_title_center_selector);
            button.setBackground(drawable);
        } else {
            RadioButton button;
            button = (RadioButton) v.findViewById(R.id.rgb_trend_heart);
            button.setVisibility(View.GONE);
            button = (RadioButton) v.findViewById(R.id.rgb_trend_sleep);
            drawable = getContext().getResources().getDrawable(R.drawable.rb_title_right_selector);
            button.setBackground(drawable);
        }

        return v;
    }

    /**
     * Binds the views and sets the defaults, activity and day, before attaching the change
     * listeners. Checking first keeps those initial check calls from running updateTrendType or
     * updateTrendPeriod, which would otherwise happen while the child fragments are still null.
     */
    private void initView(View view) {
        mViewShare = view.findViewById(R.id.view_share_area);

        mRGTrendType = (RadioGroup) view.findViewById(R.id.rg_trend_as);
        mRGTrendPeriod = (RadioGroup) view.findViewById(R.id.rg_trend_dwmy);

        mViewPrevious = view.findViewById(R.id.btn_trend_previous);
        mTextDuration = (TextView) view.findViewById(R.id.text_trend_range);
        mViewNext = view.findViewById(R.id.btn_trend_next);

        mBtnShare = (ImageButton) view.findViewById(R.id.imb_share);

        mRGTrendType.check(R.id.rgb_trend_activity);
        mRGTrendPeriod.check(R.id.rgb_trend_day);

        mViewPrevious.setOnClickListener(this);
        mViewNext.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);


        mRGTrendType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateTrendType();
            }
        });

        mRGTrendPeriod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateTrendPeriod();
            }
        });
    }


    /**
     * The view refreshes on every resume, so coming back to the tab always shows the current
     * period again rather than the period the user last browsed to.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateCurrentView();
    }


    /**
     * Maps the checked button to a TrendType and refreshes only when the type really changes. If
     * the heart button is somehow checked on a device without heart rate, the code checks activity
     * and day instead. RadioGroup.check fires the listeners again, so the nested call does the
     * refresh, and this outer call then finds no change.
     */
    private void updateTrendType() {
        TrendType trendType;
        int checkedId = mRGTrendType.getCheckedRadioButtonId();
        switch (checkedId) {
            case R.id.rgb_trend_activity:
                trendType = TrendType.Activity;
                break;
            case R.id.rgb_trend_sleep:
                trendType = TrendType.Sleep;
                break;
            case R.id.rgb_trend_heart:
                if (MXWApp.hasHeartRateFeature(mPD.getTargetDeviceMac())) {
                    trendType = TrendType.Heart;
                } else {
                    trendType = TrendType.Activity;
                    mRGTrendType.check(R.id.rgb_trend_activity);
                    mRGTrendPeriod.check(R.id.rgb_trend_day);
                }
                break;
            default:
                trendType = TrendType.Activity;
                break;
        }

        if (mTrendType != trendType) {
            mTrendType = trendType;
            updateCurrentView();
        }

    }

    /**
     * Works the same way as updateTrendType for the period group; an unknown id falls back to
     * Daily.
     */
    private void updateTrendPeriod() {
        TrendPeriod trendPeriod;
        int checkedId = mRGTrendPeriod.getCheckedRadioButtonId();
        switch (checkedId) {
            case R.id.rgb_trend_day:
                trendPeriod = TrendPeriod.Daily;
                break;
            case R.id.rgb_trend_month:
                trendPeriod = TrendPeriod.Monthly;
                break;
            case R.id.rgb_trend_week:
                trendPeriod = TrendPeriod.Weekly;
                break;
            case R.id.rgb_trend_year:
                trendPeriod = TrendPeriod.Yearly;
                break;
            default:
                trendPeriod = TrendPeriod.Daily;
                break;
        }

        if (mTrendPeriod != trendPeriod) {
            mTrendPeriod = trendPeriod;
            updateCurrentView();
        }
    }

    /**
     * The order matters. The time and sleep index must be set before the view can query, and the
     * child fragment must be attached before it receives data.
     */
    private void updateCurrentView() {
        calCurrentTime();
        updateFrameLayout();
        updateView();
    }

    /**
     * auto release the resources
     */
    private void updateFrameLayout() {
        // In each branch the fragments that are leaving release their resources before the new one
        // replaces the content of frame_trend_detail. Activity calls setTrendPeriod after the
        // commit so it reaches an attached fragment. The daily and WMY heart fragments get their
        // period later, in updateHeartRateTrend.
        android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        switch (mTrendType) {
            case Activity:
                mFTrendSD.releaseResource();
                mFTrendSNonD.releaseResource();
                releaseHrmResource();
                transaction.replace(R.id.frame_trend_detail, mFTrendA, "trend_a");
                commitTransaction(transaction);
                mFTrendA.setTrendPeriod(mTrendPeriod);
                break;
            case Sleep:
                mFTrendA.releaseResource();
                releaseHrmResource();
                if (mTrendPeriod == TrendPeriod.Daily) {
                    transaction.replace(R.id.frame_trend_detail, mFTrendSD, "trend_s_d");
                    commitTransaction(transaction);
                } else {
                    transaction.replace(R.id.frame_trend_detail, mFTrendSNonD, "trend_s_non_d");
                    commitTransaction(transaction);
                    mFTrendSNonD.setTrendPeriod(mTrendPeriod);
                }
                break;
            case Heart:
                mFTrendA.releaseResource();
                mFTrendSD.releaseResource();
                mFTrendSNonD.releaseResource();
                // Heart type can only be reached on a heart-rate device, so the non-null fragment
                // pair is the one that hasContinueHrm selects, the same choice made in
                // onCreateView.
                if (mTrendPeriod == TrendPeriod.Daily) {
                    if (MXWApp.hasContinueHrm(mPD.getTargetDeviceMac())) {
                        transaction.replace(R.id.frame_trend_detail, mFTrendDailyContinueHrm, "trend_daily_hrm");
                    } else {
                        transaction.replace(R.id.frame_trend_detail, mFTrendDailyHrm, "trend_daily_hrm");
                    }
                    commitTransaction(transaction);
                } else {
                    if (MXWApp.hasContinueHrm(mPD.getTargetDeviceMac())) {
                        transaction.replace(R.id.frame_trend_detail, mFTrendWMYContinueHrm, "trend_wmy_hrm");
                    } else {
                        transaction.replace(R.id.frame_trend_detail, mFTrendWMYHrm, "trend_wmy_hrm");
                    }
                    commitTransaction(transaction);
                }
                break;
        }
    }

    /**
     * The feature checks repeat the choice made in onCreateView, so release is called only on the
     * heart fragments that were actually created. On other devices these fields are null.
     */
    private void releaseHrmResource() {
        if (MXWApp.hasHeartRateFeature(mPD.getTargetDeviceMac())) {
            if (MXWApp.hasContinueHrm(mPD.getTargetDeviceMac())) {
                mFTrendDailyContinueHrm.releaseResource();
                mFTrendWMYContinueHrm.releaseResource();
            } else {
                mFTrendDailyHrm.releaseResource();
                mFTrendWMYHrm.releaseResource();
            }
        }
    }

    /**
     * executePendingTransactions runs the replace right away instead of posting it. The fragment
     * is therefore attached before the following setTrendPeriod or updateView calls reach it.
     */
    private void commitTransaction(android.support.v4.app.FragmentTransaction transaction) {
        transaction.addToBackStack(null);
        transaction.commit();
        getChildFragmentManager().executePendingTransactions();
    }

    private void updateView() {
        String mac = mPD.getTargetDeviceMac();
        switch (mTrendType) {
            case Activity:
                updateActivityTrend(mac);
                break;
            case Sleep:
                updateSleepTrend(mac);
                break;
            case Heart:
                updateHeartRateTrend(mac);
                break;
        }
    }

    /**
     * Builds the time window from mLocalTime. Daily view draws hourly records against the person's
     * goal, and the other periods draw the daily records of the whole window. Each branch then
     * writes its own form of the range label.
     */
    private void updateActivityTrend(String mac) {
        TrendTimePeriod trendPeriod = new TrendTimePeriod(mTrendPeriod, mLocalTime);
        List<DailyRecordData> list = mPD.queryDailyData(trendPeriod.fromDate, trendPeriod.toDate, mTodayUTCDate, mac);
        switch (mTrendPeriod) {
            case Daily:
                List<HourlyRecordData> listHourly = mPD.queryHourlyData(trendPeriod.fromDate, trendPeriod.toDate, mac);
                mFTrendA.setActivityRecords(listHourly, mPD.getPersonGoal(), trendPeriod.beginningIndexTime);
                updateTextDurationDaily(trendPeriod);
                break;
            case Weekly:
                mFTrendA.setActivityRecords(list, trendPeriod.beginningIndexTime);
                updateTextDurationWeekly(trendPeriod);
                break;
            case Monthly:
                mFTrendA.setActivityRecords(list, trendPeriod.beginningIndexTime);
                updateTextDurationMonthly(trendPeriod);
                break;
            case Yearly:
                mFTrendA.setActivityRecords(list, trendPeriod.beginningIndexTime);
                updateTextDurationYearly(trendPeriod);
                break;
        }
    }

    /**
     * Daily sleep shows one log, chosen by mDateIndex within the day. A score is calculated only
     * when the log exists and isValidateScore accepts its start and stop times, otherwise the
     * score is null. Longer periods get the daily sleep summaries of the window.
     */
    private void updateSleepTrend(String mac) {
        TrendTimePeriod trendPeriod = new TrendTimePeriod(mTrendPeriod, mLocalTime);
        List<DSleepData> list = mPD.queryDSleepData(trendPeriod.fromDate, trendPeriod.toDate, mac);
        switch (mTrendPeriod) {
            case Daily:
                SleepLogData sData = null;
                // An index of -1 means the day has no log, so no query is made and the child
                // receives null.
                if (mDateIndex >= 0) {
                    sData = mPD.querySleepLog(trendPeriod.beginningIndexTime, mDateIndex, mac);
                }
                SleepScore score = null;
                if (sData != null && mPD.isValidateScore(sData.mStartTime, sData.mStopTime, mac)) {
                    score = mPD.calculateSleepScore(sData.mDate, sData.mStartTime, sData.mStopTime, mac);
                }
                mFTrendSD.setSleepLogSize(mSleepLogSize);
                mFTrendSD.setSleepScore(score);
                mFTrendSD.setSleepLog(sData);
                updateTextDurationDailySleep(trendPeriod, sData);
                break;
            case Weekly:
                mFTrendSNonD.setDSleepData(list, trendPeriod.beginningIndexTime);
                updateTextDurationWeekly(trendPeriod);
                break;
            case Monthly:
                mFTrendSNonD.setDSleepData(list, trendPeriod.beginningIndexTime);
                updateTextDurationMonthly(trendPeriod);
                break;
            case Yearly:
                mFTrendSNonD.setDSleepData(list, trendPeriod.beginningIndexTime);
                updateTextDurationYearly(trendPeriod);
                break;
        }
    }

    /**
     * A continuous-HRM device's daily fragment gets only the start of the day and fetches and
     * redraws its own data. Every other case receives buckets computed here, and the WMY fragments
     * get the period first so they can lay out those buckets.
     */
    private void updateHeartRateTrend(String mac) {
        TrendTimePeriod trendPeriod = new TrendTimePeriod(mTrendPeriod, mLocalTime);
        switch (mTrendPeriod) {
            case Daily:
                if (MXWApp.hasContinueHrm(mPD.getTargetDeviceMac())) {
                    mFTrendDailyContinueHrm.setDailyHeartRateTrendRecordsByDate(trendPeriod.fromDate);
                    mFTrendDailyContinueHrm.updateView();
                } else {
                    mFTrendDailyHrm.setHeartRateTrendRecords(getDailyHeartRateTrendRecords(trendPeriod));
                    mFTrendDailyHrm.setHeartRateRecords(getDailyHeartRateRecords(trendPeriod));
                }
                updateTextDurationDaily(trendPeriod);
                break;
            case Weekly:
                if (MXWApp.hasContinueHrm(mPD.getTargetDeviceMac())) {
                    mFTrendWMYContinueHrm.setTrendPeriod(TrendPeriod.Weekly);
                    mFTrendWMYContinueHrm.setHeartRateTrendRecords(getWeeklyHeartRateTrendRecords(trendPeriod));
                } else {
                    mFTrendWMYHrm.setTrendPeriod(TrendPeriod.Weekly);
                    mFTrendWMYHrm.setHeartRateTrendRecords(getWeeklyHeartRateTrendRecords(trendPeriod));
                }
                updateTextDurationWeekly(trendPeriod);
                break;
            case Monthly:
                if (MXWApp.hasContinueHrm(mPD.getTargetDeviceMac())) {
                    mFTrendWMYContinueHrm.setTrendPeriod(TrendPeriod.Monthly);
                    mFTrendWMYContinueHrm.setHeartRateTrendRecords(getMonthlyHeartRateTrendRecords(trendPeriod));
                } else {
                    mFTrendWMYHrm.setTrendPeriod(TrendPeriod.Monthly);
                    mFTrendWMYHrm.setHeartRateTrendRecords(getMonthlyHeartRateTrendRecords(trendPeriod));
                }
                updateTextDurationMonthly(trendPeriod);
                break;
            case Yearly:
                if (MXWApp.hasContinueHrm(mPD.getTargetDeviceMac())) {
                    mFTrendWMYContinueHrm.setTrendPeriod(TrendPeriod.Yearly);
                    mFTrendWMYContinueHrm.setHeartRateTrendRecords(getYearlyHeartRateTrendRecords(trendPeriod));
                } else {
                    mFTrendWMYHrm.setTrendPeriod(TrendPeriod.Yearly);
                    mFTrendWMYHrm.setHeartRateTrendRecords(getYearlyHeartRateTrendRecords(trendPeriod));
                }
                updateTextDurationYearly(trendPeriod);
                break;
        }
    }

    /**
     * Daily label: the start of the shown day, in year-month-day-weekday format.
     */
    private void updateTextDurationDaily(TrendTimePeriod trendPeriod) {
        mTextDuration.setText(UtilLocale.calToString(trendPeriod.beginningIndexTime, UtilLocale.DateFmt.YMDWeek));
    }

    private void updateTextDurationWeekly(TrendTimePeriod trendPeriod) {
        String strFrom = UtilLocale.calToString(trendPeriod.fromDate, UtilLocale.DateFmt.YMD);
        String strTo = UtilLocale.calToString(trendPeriod.toDate, UtilLocale.DateFmt.YMD);
        mTextDuration.setText(strFrom + " - " + strTo);
    }

    /**
     * Monthly and yearly labels come from beginningIndexTime, the start of the day inside the
     * month or year. Because it lies in that period, it gives the right month or year.
     */
    private void updateTextDurationMonthly(TrendTimePeriod trendPeriod) {
        mTextDuration.setText(UtilLocale.calToString(trendPeriod.beginningIndexTime, UtilLocale.DateFmt.YM));
    }

    private void updateTextDurationYearly(TrendTimePeriod trendPeriod) {
        int year = trendPeriod.beginningIndexTime.get(Calendar.YEAR);
        String strYear = Integer.toString(year);
        mTextDuration.setText(strYear);
    }


    /**
     * Same as the daily label, with the position of the log added when the day has more than one.
     * For example, index 1 of 3 logs gives ", 2/3". A single log gets no suffix.
     */
    private void updateTextDurationDailySleep(TrendTimePeriod trendPeriod, SleepLogData sData) {
        StringBuilder sb = new StringBuilder();
        String strTime = UtilLocale.calToString(trendPeriod.beginningIndexTime, UtilLocale.DateFmt.YMDWeek);
        sb.append(strTime);

        if (sData != null && mSleepLogSize > 1) {
            sb.append(", ");
            sb.append(Integer.toString(mDateIndex + 1));
            sb.append("/");
            sb.append(Integer.toString(mSleepLogSize));
        }

        mTextDuration.setText(sb.toString());
    }

    /**
     * Splits the shown day into hourly buckets. Each bucket ends one second before the next hour
     * begins, so neighbouring windows never share a boundary instant. The loop stops at the start
     * of the next calendar day, so an ordinary day gives 24 entries.
     */
    private List<HeartRateTrendData> getDailyHeartRateTrendRecords(TrendTimePeriod trendPeriod) {
        UtilCalendar startTime = (UtilCalendar) trendPeriod.fromDate.clone();
        UtilCalendar endTime = (UtilCalendar) trendPeriod.fromDate.clone();
        endTime.add(Calendar.DAY_OF_MONTH, 1);
        List<HeartRateTrendData> list = new ArrayList<>(24);
        while (startTime.before(endTime)) {
            Calendar cal = (Calendar) startTime.clone();
            Date startDate = cal.getTime();
            cal.add(Calendar.HOUR_OF_DAY, 1);
            cal.add(Calendar.SECOND, -1);
            Date endDate = cal.getTime();
            HeartRateTrendData data = getHeartRateTrendData(startDate, endDate);
            list.add(data);
            startTime.add(Calendar.HOUR_OF_DAY, 1);
        }
        return list;
    }

    /**
     * Returns the raw readings from the start of the shown day to the start of the next day, for
     * the non-continuous daily fragment.
     */
    private List<HeartRateData> getDailyHeartRateRecords(TrendTimePeriod trendPeriod) {
        UtilCalendar startTime = (UtilCalendar) trendPeriod.fromDate.clone();
        UtilCalendar endTime = (UtilCalendar) trendPeriod.fromDate.clone();
        endTime.add(Calendar.DAY_OF_MONTH, 1);
        return mPD.queryHeartRateRecordsDesc(mPD.getTargetDeviceMac(), startTime.getTime(), endTime.getTime());
    }

    /**
     * Seven one-day buckets starting at the first day of the week. Unlike the hourly buckets, each
     * one ends exactly where the next begins.
     */
    private List<HeartRateTrendData> getWeeklyHeartRateTrendRecords(TrendTimePeriod trendPeriod) {
        UtilCalendar startTime = (UtilCalendar) trendPeriod.fromDate.clone();
        UtilCalendar endTime = (UtilCalendar) trendPeriod.fromDate.clone();
        endTime.add(Calendar.DAY_OF_MONTH, 7);
        List<HeartRateTrendData> list = new ArrayList<>(7);
        while (startTime.before(endTime)) {
            Calendar cal = (Calendar) startTime.clone();
            Date startDate = cal.getTime();
            cal.add(Calendar.DAY_OF_MONTH, 1);
            Date endDate = cal.getTime();
            HeartRateTrendData data = getHeartRateTrendData(startDate, endDate);
            list.add(data);
            startTime.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /**
     * One bucket per day of the shown month. getActualMaximum gives the month's real length, so a
     * 30-day month gives 30 entries and February's length is handled automatically.
     */
    private List<HeartRateTrendData> getMonthlyHeartRateTrendRecords(TrendTimePeriod trendPeriod) {
        UtilCalendar startTime = (UtilCalendar) trendPeriod.fromDate.clone();
        UtilCalendar endTime = (UtilCalendar) trendPeriod.fromDate.clone();
        int daysOfMonth = startTime.getActualMaximum(Calendar.DAY_OF_MONTH);
        endTime.add(Calendar.DAY_OF_MONTH, daysOfMonth);
        List<HeartRateTrendData> list = new ArrayList<>(daysOfMonth);
        while (startTime.before(endTime)) {
            Calendar cal = (Calendar) startTime.clone();
            Date startDate = cal.getTime();
            cal.add(Calendar.DAY_OF_MONTH, 1);
            Date endDate = cal.getTime();
            HeartRateTrendData data = getHeartRateTrendData(startDate, endDate);
            list.add(data);
            startTime.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /**
     * Twelve one-month buckets starting at the first month of the year.
     */
    private List<HeartRateTrendData> getYearlyHeartRateTrendRecords(TrendTimePeriod trendPeriod) {
        UtilCalendar startTime = (UtilCalendar) trendPeriod.fromDate.clone();
        UtilCalendar endTime = (UtilCalendar) trendPeriod.fromDate.clone();
        endTime.add(Calendar.MONTH, 12);
        List<HeartRateTrendData> list = new ArrayList<>(12);
        while (startTime.before(endTime)) {
            Calendar cal = (Calendar) startTime.clone();
            Date startDate = cal.getTime();
            cal.add(Calendar.MONTH, 1);
            Date endDate = cal.getTime();
            HeartRateTrendData data = getHeartRateTrendData(startDate, endDate);
            list.add(data);
            startTime.add(Calendar.MONTH, 1);
        }
        return list;
    }

    /**
     * A maximum of 0 is taken to mean no readings in the window. The bucket then becomes a default
     * HeartRateTrendData and the min and average queries are skipped. Otherwise all three values
     * come from the same window.
     */
    private HeartRateTrendData getHeartRateTrendData(Date startDate, Date endDate) {
        HeartRateTrendData data;
        HeartRateData maxData = mPD.queryMaxHeartRate(mPD.getTargetDeviceMac(), startDate, endDate);
        if (maxData.getHeartRate() == 0) {
            data = new HeartRateTrendData();
        } else {
            HeartRateData minData = mPD.queryMinHeartRate(mPD.getTargetDeviceMac(), startDate, endDate);
            HeartRateData avgData = mPD.queryAvgHeartRate(mPD.getTargetDeviceMac(), startDate, endDate);
            data = new HeartRateTrendData(maxData.getHeartRate(), minData.getHeartRate(), avgData.getHeartRate());
        }
        return data;
    }

    /**
     * Share text comes from the visible child fragment; for the heart type it stays empty, so only
     * the image is sent. The bitmap is copied while the drawing cache is enabled, then saved to
     * MediaStore under the app name plus the current millisecond time, so every file name is
     * different. That MediaStore write is why onClick asks for storage permission before calling
     * this.
     */
    private void shareMyTrend() {
        String shareStr = "";
        switch (mTrendType) {
            case Activity:
                shareStr = mFTrendA.getShareString(mTrendType);
                break;
            case Sleep:
                if (mTrendPeriod == TrendPeriod.Daily) {
                    shareStr = mFTrendSD.getShareString(mTrendType);
                } else {
                    shareStr = mFTrendSNonD.getShareString(mTrendType);
                }
                break;
        }

        mViewShare.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(mViewShare.getDrawingCache());
        mViewShare.setDrawingCacheEnabled(false);

        java.util.Date time = new java.util.Date();
        long t = time.getTime();
        String strFileName = getString(R.string.app_name) + "_" + String.valueOf(t);

        String imageFile = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, strFileName, null);

        Uri uri = Uri.parse(imageFile);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareStr);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/jpeg");
        startActivity(Intent.createChooser(intent, getString(R.string.share_trend_by)));
    }

    @Override
    public void onClick(View v) {
        // Views other than previous and next are debounced through isClickFast. Previous and next
        // are left out so the user can step quickly through dates.
        if ((v != mViewPrevious && v != mViewNext) && (MXWApp.isClickFast(v))) {
            return;
        }

        if (v == null) return;

        if (v == mBtnShare) {
            // Sharing happens only after the grant arrives. AndPermission hands the result to
            // listener.onSucceed, which then calls shareMyTrend for this request code.
            AndPermission.with(this)
                    .requestCode(REQUEST_CODE_IWRITE_EXTERNAL_STORAGE)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale(rationaleListener)
                    .callback(listener)
                    .send();
            return;
        } else if (v == mViewPrevious || v == mViewNext) {
            int direction;
            // Next moves forward by one period and previous moves back. Any other id is logged and
            // gives a step of 0.
            switch (v.getId()) {
                case R.id.btn_trend_next:
                    direction = 1;
                    break;
                case R.id.btn_trend_previous:
                    direction = -1;
                    break;
                default:
                    Timber.e("unexpected in clickImgBtn OnClickListener    1 ");
                    direction = 0;
                    break;
            }
            adjustDate(direction);
        }
    }

    /**
     * Moves mLocalTime by step units of the current period and then calls only updateView, because
     * the type and period, and so the child fragment, do not change. Daily sleep goes through the
     * logs of the day before it changes the day.
     */
    void adjustDate(int step) {
        switch (mTrendPeriod) {
            case Daily:
                if (mTrendType != TrendType.Sleep) {
                    mLocalTime.add(Calendar.DAY_OF_MONTH, step);
                } else {
                    adjustDailySleep(step);
                }
                break;
            case Weekly:
                mLocalTime.add(Calendar.WEEK_OF_YEAR, step);
                break;
            case Monthly:
                mLocalTime.add(Calendar.MONTH, step);
                break;
            case Yearly:
                mLocalTime.add(Calendar.YEAR, step);
                break;
            default:
                Timber.e("FTrend adjustDate, current mode unexpected");
                break;
        }
        updateView();
    }

    /**
     * With no logs on the current day, the day changes directly, and initDateIndex picks the first
     * log when moving forward or the last when moving back. Otherwise the index moves within the
     * day. For example, with 3 logs at index 2, step +1 gives 3, which is past the end, so the
     * view moves to the next day at index 0, or to -1 if that day has no log.
     */
    private void adjustDailySleep(int step) {
        String mac;
        if (mSleepLogSize == 0) {
            mLocalTime.add(Calendar.DAY_OF_MONTH, step);
            initDateIndex(step);
        } else {
            mDateIndex += step;
            mac = mPD.getTargetDeviceMac();
            if (mDateIndex < 0) {
                calculateDateIndexOfYesterday(mac);
            } else if (mDateIndex >= mSleepLogSize) {
                calculateDateIndexOfTomorrow(mac);
            }
        }
    }

    /**
     * Moves back exactly one day and points at that day's last log. If that day has none, the
     * index becomes -1 and the size 0, so the next press moves by whole days in adjustDailySleep.
     */
    private void calculateDateIndexOfYesterday(String mac) {
        mLocalTime.add(Calendar.DAY_OF_MONTH, -1);
        UtilCalendar time = mLocalTime.getFirstSecondBDay();
        mSleepLogSize = mPD.querySleepLogSize(time, mac);
        if (mSleepLogSize <= 0) {
            mDateIndex = -1;
        } else {
            mDateIndex = mSleepLogSize - 1;
        }
    }

    /**
     * Moves forward one day and points at the first log there, or at -1 when the day has none.
     */
    private void calculateDateIndexOfTomorrow(String mac) {
        mLocalTime.add(Calendar.DAY_OF_MONTH, 1);
        UtilCalendar time = mLocalTime.getFirstSecondBDay();
        mSleepLogSize = mPD.querySleepLogSize(time, mac);
        if (mSleepLogSize <= 0) {
            mDateIndex = -1;
        } else {
            mDateIndex = 0;
        }
    }

    /**
     * Resets to now and positions the sleep index on the first log of today.
     */
    private void calCurrentTime() {
        mLocalTime = new UtilCalendar(new Date());
        initDateIndex(1);
    }

    /**
     * Counts the logs on the day of mLocalTime and chooses the index from the direction of travel:
     * a positive step gives the first log, a negative step gives the last, and no logs give -1. A
     * step of 0 is logged as unexpected and treated as the first log.
     */
    void initDateIndex(int step) {
        UtilCalendar time = mLocalTime.getFirstSecondBDay();
        mSleepLogSize = mPD.querySleepLogSize(time, mPD.getTargetDeviceMac());
        if (mSleepLogSize <= 0) {
            mDateIndex = -1;
        } else if (step > 0) {
            mDateIndex = 0;
        } else if (step < 0) {
            mDateIndex = mSleepLogSize - 1;
        } else {
            Timber.e("not expected");
            mDateIndex = 0;
        }
    }

    /**
     * Asks for confirmation only in daily sleep view and only when the day has at least one log.
     * The positive button deletes the log shown at mDateIndex.
     */
    void removeSDYesNo() {
        if (!isDailySleep()) {
            return;
        }
        if (mSleepLogSize <= 0) {
            return;
        }
        DlgMessageYN dlg = new DlgMessageYN();
        dlg.setTitle(getString(R.string.ynDeleteAlarmTitle)).
                setDes(getString(R.string.ynDeleteAlarmDes)).
                setPositiveButton(null, new DlgMessageYN.btnHandler() {
                    @Override
                    public boolean onBtnHandler() {
                        removeADailySleepRecord();
                        return true;
                    }
                }).
                showHelper(getActivity());
    }

    /**
     * Deletes the log at mDateIndex for the shown day, counts the logs again and keeps the index
     * in range. For example, deleting index 2 of 3 leaves 2 logs and moves the index to 1;
     * deleting the only log sets it to -1.
     */
    private void removeADailySleepRecord() {
        String macAddr = mPD.getTargetDeviceMac();
        UtilCalendar time = mLocalTime.getFirstSecondBDay();

        mPD.deleteSleepLog(time, mDateIndex, macAddr);
        mSleepLogSize = mPD.querySleepLogSize(time, macAddr);

        if (mSleepLogSize == 0) {
            mDateIndex = -1;
        } else if (mDateIndex >= mSleepLogSize) {
            mDateIndex = mSleepLogSize - 1;
        }

        updateView();
    }

    /**
     * Jumps to today and selects the day's last log. Like onSleepLogUpdated, it only logs an error
     * when the current view is not daily sleep and does not return.
     */
    public void onSleepLogAdded() {
        if (!isDailySleep()) {
            Timber.e("addAlarmData, it should be daily sleep");
        }
        calCurrentTime();
        initDateIndex(-1);
        updateView();
    }

    /**
     * calCurrentTime has already set mDateIndex to 0 or -1, and that value then becomes the step
     * given to initDateIndex.
     */
    public void onSleepLogUpdated() {
        if (!isDailySleep()) {
            Timber.e("updateAlarmData, it should be daily sleep");
        }
        calCurrentTime();
        initDateIndex(mDateIndex);
        updateView();
    }

    /**
     * check whether the current trend is the daily sleep view
     *
     * @return true if the trend type is sleep and the period is daily
     */
    private boolean isDailySleep() {
        return mTrendType == TrendType.Sleep && mTrendPeriod == TrendPeriod.Daily;
    }

    public boolean personHasEC() {
        String mac = mPD.getTargetDeviceMac();
        return !mac.equals("");
    }

    /**
     * Window for one trend query. fromDate and toDate are the first and last second of the day,
     * week, month or year around localTime. beginningIndexTime is always the start of that day,
     * whatever the period, and is used for the labels and the sleep-log lookups.
     */
    class TrendTimePeriod {
        UtilCalendar fromDate;
        UtilCalendar toDate;
        UtilCalendar beginningIndexTime;

        public TrendTimePeriod(TrendPeriod type, UtilCalendar localTime) {
            beginningIndexTime = localTime.getFirstSecondBDay();
            switch (type) {
                case Daily:
                    fromDate = localTime.getFirstSecondBDay();
                    toDate = localTime.getLastSecondBDay();
                    break;
                case Weekly:
                    fromDate = localTime.getFirstSecondBWeek();
                    toDate = localTime.getLastSecondBWeek();
                    break;
                case Monthly:
                    fromDate = localTime.getFirstSecondBMonth();
                    toDate = localTime.getLastSecondBMonth();
                    break;
                case Yearly:
                    fromDate = localTime.getFirstSecondBYear();
                    toDate = localTime.getLastSecondBYear();
                    break;
            }
        }
    }

    /**
     * A granted request shares only when the code matches this fragment's request. A denial does
     * nothing unless the user has denied permanently; in that case a dialog offers the system
     * settings screen.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            if (requestCode == REQUEST_CODE_IWRITE_EXTERNAL_STORAGE) {
                shareMyTrend();
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions)) {
                AndPermission.defaultSettingDialog(getActivity(), REQUEST_CODE_IWRITE_EXTERNAL_STORAGE)
                        .setTitle(R.string.dialog_request_permission_fail_title)
                        .setMessage(R.string.dialog_request_permission_location_fail_desc)
                        .setPositiveButton(R.string.setting)
                        .show();
            }
        }
    };

    /**
     * Explains the request before asking again. Agreeing resumes the pending request and refusing
     * cancels it, which leads to onFailed.
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            AlertDialog.build(getActivity())
                    .setTitle(R.string.dialog_request_permission_rationale_title)
                    .setMessage(R.string.dialog_request_permission_rationale_location_desc)
                    .setPositiveButton(R.string.dialog_request_permission_agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            rationale.resume();
                        }
                    })
                    .setNegativeButton(R.string.dialog_request_permission_deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            rationale.cancel();
                        }
                    })
                    .show();
        }
    };
}
