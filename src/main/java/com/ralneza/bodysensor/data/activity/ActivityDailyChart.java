/*
 * Hour-by-hour activity chart for one day. Records are placed in 24 hourly slots, steps are
 * summed, and calories and distance are derived from those steps with stride and weight. The chart
 * also reports a time hint as a fraction of the day. The adapter then shows totals up to that
 * hour, or returns to the whole-day totals when the hint is cleared with -1. The goal text is a
 * percentage of the daily goal set through setDailyGoal.
 */
package com.ralneza.bodysensor.data.activity;

import android.content.Context;
import android.view.View;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.TrendType;
import com.ralneza.bodysensor.ui.OnSwipeTouchListener;
import com.ralneza.bodysensor.ui.ViewTrendChart;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilCalendar;

import java.util.List;

public class ActivityDailyChart extends ActivityChartAdapter implements ViewTrendChart.OnTimeHintListener {
    /**
     * Step goal for the day. Zero or below shows 0% instead of dividing.
     */
    private int mDailyGoal;
    /**
     * Last record index shown by the time hint, so repeated hints within the same hour skip the
     * refresh.
     */
    private int mEndOfTimeHint;

    public ActivityDailyChart(Context context, View rootView, ViewTrendChart trendChart, UtilCalendar calendar, OnSwipeTouchListener swipeListener) {
        super(context, rootView, trendChart, calendar, swipeListener);
        this.mTotalDays = 1;
        this.mMainValue = 0.0d;
        this.mMinorValue = 0.0d;
        // Spans the time hint from the first to the last second of the calendar's day.
        this.mViewTrendChart.drawTimeHint(this.mCalendar.getFirstSecondBDay().getUnixTime(), this.mCalendar.getLastSecondBDay().getUnixTime());
        this.mViewTrendChart.setOnTimeHintListener(this);
    }

    public void setDailyGoal(int goal) {
        this.mDailyGoal = goal;
    }

    public void updateActivityChartData(List<? extends ActivityRecordData> activityRecords, double strideCm, double weightKg) {
        this.mActivityInfo = new ActivityChartAdapter.ActivityInfo();
        this.mMainValue = 0.0d;
        ViewTrendChart.ViewChartData displayData = new ViewTrendChart.ViewChartData(24, true);
        double max = 0.0d;
        this.mActivityRecords = activityRecords;
        int maxIndex = -1;
        for (ActivityRecordData activityData : activityRecords) {
            ActivityRecordData hourlyData = activityData;
            // The calendar field read here is the slot in the 24-entry array, so it must lie in 0
            // to 23. A second record in the same slot overwrites the bar but still adds to the
            // totals.
            int index = hourlyData.mTimeStamp.get(11);
            this.mActivityInfo.accumulateSteps((double) hourlyData.mStep);
            this.mMainValue += (double) hourlyData.mStep;
            // The strict comparison keeps the earliest of equal peaks. A day of zero steps leaves
            // maxIndex at -1.
            if (max < ((double) hourlyData.mStep)) {
                displayData.mIsValid = true;
                max = (double) hourlyData.mStep;
                maxIndex = index;
            }
            displayData.mValues[index] = (double) hourlyData.mStep;
        }
        this.mActivityInfo.setMax(max);
        // Calories and distance come from the summed steps, not from the records' own values; only
        // the time-hint view uses those.
        this.mActivityInfo.calculateCalories(strideCm, weightKg);
        this.mActivityInfo.calculateDistance(strideCm);
        displayData.mMaxValueIndex = maxIndex;
        this.mViewTrendChart.setChartData(TrendType.Activity, TrendPeriod.Daily, displayData);
    }

    public String getStringFormat() {
        return this.mContext.getString(R.string.faShareDay);
    }

    public void updateStepAndEnergy() {
        this.mTextBest.setText(this.mContext.getString(R.string.space) + this.mContext.getString(R.string.trend_best_hour) + " : " + Integer.toString((int) this.mActivityInfo.getMaxValue()));
        // For example, 7500 steps against a goal of 10000 gives 75%. The cast drops the fraction.
        double goalPercent = this.mDailyGoal > 0 ? (this.mMainValue / ((double) this.mDailyGoal)) * 100.0d : 0.0d;
        this.mTextActivityGoal.setText(String.valueOf((int) goalPercent) + "%");
        this.mTextActivityMain.setText(Integer.toString((int) this.mMainValue));
        this.mTextMainHint.setText(R.string.steps);
    }

    public void onTimeHintUpdated(float hintIndex) {
        if (hintIndex == -1.0f) {
            updateTotalDetails();
            return;
        }
        // The hint is a fraction of the day, so 0.5 gives hour 12. The index is clamped to the
        // last record. An empty list gives -1, so the summing loop runs zero times.
        float hours = hintIndex * 24.0f;
        int index = (int) hours;
        if (index >= this.mActivityRecords.size()) {
            index = this.mActivityRecords.size() - 1;
        }
        if (this.mEndOfTimeHint != index) {
            this.mEndOfTimeHint = index;
            updateDetailsByTime();
        }
    }

    private void updateDetailsByTime() {
        double dailyChallenge = 0.0d;
        int totalSteps = 0;
        double totalCalories = 0.0d;
        double totalDistance = 0.0d;
        // Sums the records in list order up to and including the hinted index. It uses each
        // record's stored calories and distance rather than the derived ones.
        for (int i = 0; i <= this.mEndOfTimeHint; i++) {
            ActivityRecordData hourlyData = this.mActivityRecords.get(i);
            totalSteps += hourlyData.mStep;
            totalCalories += hourlyData.mCalories;
            totalDistance += hourlyData.mDistance;
        }
        this.mTextActivityMain.setText(Integer.toString(totalSteps));
        if (this.mDailyGoal > 0) {
            dailyChallenge = (((double) totalSteps) / ((double) this.mDailyGoal)) * 100.0d;
        }
        this.mTextActivityGoal.setText(String.valueOf((int) dailyChallenge) + "%");
        this.mTextActivityCalories.setText(Integer.toString((int) totalCalories));
        // Only the number changes. The unit label set by the full refresh stays.
        String stringDistance = this.mIsMetric ? getDistanceString(totalDistance) : getDistanceString(UtilCVT.kmToMile(totalDistance));
        this.mTextActivityDistance.setText(stringDistance);
    }
}
