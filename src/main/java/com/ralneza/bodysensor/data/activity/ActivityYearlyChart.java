/*
 * Month-by-month activity chart for one year. Day records are summed into twelve monthly bars, and
 * the best month is found only after all days are added. Goal hits are still counted per day and
 * shown over the number of days in the year. Steps, calories and distance are shown in thousands,
 * overriding the base display methods.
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

public class ActivityYearlyChart extends ActivityChartAdapter {
    public ActivityYearlyChart(Context context, View rootView, ViewTrendChart trendChart, UtilCalendar calendar, OnSwipeTouchListener swipeListener) {
        super(context, rootView, trendChart, calendar, swipeListener);
        // Days in the year from first to last second, plus one: 365 or 366 for a full year. This
        // is the denominator of the goal text.
        this.mTotalDays = (this.mCalendar.getLastSecondBYear().getDiffSeconds(this.mCalendar.getFirstSecondBYear()) / 86400) + 1;
    }

    public void updateActivityChartData(List<? extends ActivityRecordData> activityRecords, double strideCm, double weightKg) {
        ViewTrendChart.ViewChartData displayData = new ViewTrendChart.ViewChartData(12, true);
        this.mActivityInfo = new ActivityChartAdapter.ActivityInfo();
        this.mMainValue = 0.0d;
        this.mActivityRecords = activityRecords;
        int countGoalHit = 0;
        for (ActivityRecordData activityData : activityRecords) {
            DailyRecordData dailyData = (DailyRecordData) activityData;
            this.mMainValue += (double) dailyData.mStep;
            double steps = (double) dailyData.mStep;
            // Taken as a 0-based month, one of the twelve slots.
            int index = dailyData.mTimeStamp.get(2);
            // -1 marks a month without data
            if (displayData.mValues[index] == -1.0d) {
                displayData.mValues[index] = 0.0d;
            }
            double[] dArr = displayData.mValues;
            // Adds the day's steps to its month. For example, days of 8000 and 6000 in March make
            // that bar 14000.
            dArr[index] = dArr[index] + steps;
            if (steps > dailyData.mGoal) {
                countGoalHit++;
            }
            this.mActivityInfo.accumulateSteps((double) dailyData.mStep);
            this.mActivityInfo.accumulateCalories(dailyData.mCalories);
            this.mActivityInfo.accumulateDistance(dailyData.mDistance);
        }
        // The best month is searched after the loop because a bar is final only once all its days
        // are in.
        int indexMax = -1;
        double max = 0.0d;
        // Starting from 0 with a strict test means months marked -1 never win. If every month sums
        // to 0, indexMax stays -1 and mIsValid is never set here.
        if (activityRecords.size() > 0) {
            for (int i = 0; i < 12; i++) {
                if (max < displayData.mValues[i]) {
                    max = displayData.mValues[i];
                    indexMax = i;
                    displayData.mIsValid = true;
                }
            }
        }
        this.mActivityInfo.setMax(max);
        this.mActivityInfo.setCountOfGoalHit(countGoalHit);
        displayData.mMaxValueIndex = indexMax;
        this.mViewTrendChart.setChartData(TrendType.Activity, TrendPeriod.Yearly, displayData);
    }

    public String getStringFormat() {
        return this.mContext.getString(R.string.faShareYear);
    }

    public void updateStepAndEnergy() {
        this.mTextBest.setText(this.mContext.getString(R.string.space) + this.mContext.getString(R.string.trend_best_month) + " : " + Integer.toString((int) this.mActivityInfo.getMaxValue()));
        this.mTextActivityGoal.setText(String.format("%d/%d", new Object[]{Integer.valueOf(this.mActivityInfo.getCountOfGoalHit()), Integer.valueOf(this.mTotalDays)}));
        // Integer division after the cast shows whole thousands of steps.
        this.mTextActivityMain.setText(Integer.toString((int) this.mMainValue / 1000));
        this.mTextMainHint.setText(R.string.steps_k);
    }

    public void updateCaloriesAndDistance() {
        this.mTextActivityCalories.setText(Integer.toString((int) (this.mActivityInfo.getTotalCalories() / 1000.0d)));
        this.mTextActivityCaloriesHint.setText(this.mContext.getString(R.string.calories_k));
        updateDistance();
    }

    public void updateDistance() {
        String stringDistance;
        String unitDistance;
        if (this.mIsMetric) {
            // The summed distance is divided by 1000 and labelled in thousands. The share string
            // takes this scaled text too.
            stringDistance = getDistanceString(this.mActivityInfo.getTotalDistance() / 1000.0d);
            unitDistance = this.mContext.getString(R.string.kilometers_k);
        } else {
            stringDistance = getDistanceString(UtilCVT.kmToMile(this.mActivityInfo.getTotalDistance() / 1000.0d));
            unitDistance = this.mContext.getString(R.string.miles_k);
        }
        this.mTextActivityDistance.setText(stringDistance);
        this.mTextActivityDistanceHint.setText(unitDistance);
        this.mStrDistance = String.format("%s %s", new Object[]{stringDistance, unitDistance});
    }
}
