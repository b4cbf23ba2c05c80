/*
 * Day-by-day activity chart for a week of seven slots. Each day record adds its steps, calories
 * and distance to the totals and sets its slot's bar and goal. The summary shows the best day, the
 * count of days above goal out of 7, and the total steps. Calories and distance use the base
 * display.
 */
package com.ralneza.bodysensor.data.activity;

import android.content.Context;
import android.view.View;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.TrendType;
import com.ralneza.bodysensor.ui.OnSwipeTouchListener;
import com.ralneza.bodysensor.ui.ViewTrendChart;
import com.ralneza.bodysensor.util.UtilCalendar;

import java.util.List;

public class ActivityWeeklyChart extends ActivityChartAdapter {
    public ActivityWeeklyChart(Context context, View rootView, ViewTrendChart trendChart, UtilCalendar calendar, OnSwipeTouchListener swipeListener) {
        super(context, rootView, trendChart, calendar, swipeListener);
        this.mTotalDays = 7;
    }

    public void updateActivityChartData(List<? extends ActivityRecordData> activityRecords, double strideCm, double weightKg) {
        this.mActivityInfo = new ActivityChartAdapter.ActivityInfo();
        this.mMainValue = 0.0d;
        ViewTrendChart.ViewChartData displayData = new ViewTrendChart.ViewChartData(this.mTotalDays, true);
        double max = 0.0d;
        int maxIndex = -1;
        int countOfGoalHit = 0;
        this.mActivityRecords = activityRecords;
        for (ActivityRecordData dailyData : activityRecords) {
            DailyRecordData dayData = (DailyRecordData) dailyData;
            // The field read here is a day-of-week number from 1 to 7, with 1 handled as the
            // week's last day. The remapping below turns 2 into slot 0 and 7 into slot 5.
            int index = dayData.mTimeStamp.get(7);
            this.mMainValue += (double) dayData.mStep;
            // Week starts on Monday: Sunday goes to the last slot
            if (index == 1) {
                index = 6;
            } else {
                index -= 2;
            }
            // The comparison runs after remapping, so maxIndex is a chart slot. Ties keep the
            // first record seen.
            if (max < ((double) dayData.mStep)) {
                displayData.mIsValid = true;
                max = (double) dayData.mStep;
                maxIndex = index;
            }
            // Only steps strictly above the goal count as a hit.
            if (((double) dayData.mStep) > dayData.mGoal) {
                countOfGoalHit++;
            }
            this.mActivityInfo.accumulateSteps((double) dayData.mStep);
            this.mActivityInfo.accumulateCalories(dayData.mCalories);
            this.mActivityInfo.accumulateDistance(dayData.mDistance);
            displayData.mValues[index] = (double) dayData.mStep;
            displayData.mGoals[index] = dayData.mGoal;
        }
        this.mActivityInfo.setMax(max);
        this.mActivityInfo.setCountOfGoalHit(countOfGoalHit);
        displayData.mMaxValueIndex = maxIndex;
        this.mViewTrendChart.setChartData(TrendType.Activity, TrendPeriod.Weekly, displayData);
    }

    public String getStringFormat() {
        return this.mContext.getString(R.string.faShareWeek);
    }

    public void updateStepAndEnergy() {
        this.mTextBest.setText(this.mContext.getString(R.string.space) + this.mContext.getString(R.string.trend_best_day) + " : " + Integer.toString((int) this.mActivityInfo.getMaxValue()));
        this.mTextActivityGoal.setText(String.format("%d/%d", new Object[]{Integer.valueOf(this.mActivityInfo.getCountOfGoalHit()), Integer.valueOf(this.mTotalDays)}));
        // Unlike the monthly and yearly charts, steps are shown in full, not in thousands.
        this.mTextActivityMain.setText(Integer.toString((int) this.mMainValue));
        this.mTextMainHint.setText(R.string.steps);
    }
}
