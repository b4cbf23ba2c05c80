/*
 * Day-by-day activity chart for one month. Each day record fills the slot for its day of the month
 * and adds its steps, calories, distance and goal to the month totals. It counts days whose steps
 * beat their goal and shows that count over the number of days in the month. Steps, calories and
 * distance are shown in thousands, overriding the base display methods.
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

public class ActivityMonthlyChart extends ActivityChartAdapter {
    public ActivityMonthlyChart(Context context, View rootView, ViewTrendChart trendChart, UtilCalendar calendar, OnSwipeTouchListener swipeListener) {
        super(context, rootView, trendChart, calendar, swipeListener);
        // Whole days between the month's first and last second, plus one. A 30-day month spans
        // 30×86400−1 seconds, which divides to 29, giving 30.
        this.mTotalDays = (this.mCalendar.getLastSecondBMonth().getDiffSeconds(this.mCalendar.getFirstSecondBMonth()) / 86400) + 1;
    }

    public void updateActivityChartData(List<? extends ActivityRecordData> activityRecords, double strideCm, double weightKg) {
        ViewTrendChart.ViewChartData displayData = new ViewTrendChart.ViewChartData(this.mTotalDays, true);
        this.mActivityInfo = new ActivityChartAdapter.ActivityInfo();
        this.mMainValue = 0.0d;
        double max = 0.0d;
        int maxIndex = -1;
        int countGoalHit = 0;
        this.mActivityRecords = activityRecords;
        for (ActivityRecordData activityData : activityRecords) {
            DailyRecordData dailyData = (DailyRecordData) activityData;
            // The field read here is taken as a 1-based day of the month. Subtracting 1 puts day 1
            // in slot 0.
            int index = dailyData.mTimeStamp.get(5) - 1;
            this.mMainValue += (double) dailyData.mStep;
            if (max < ((double) dailyData.mStep)) {
                displayData.mIsValid = true;
                max = (double) dailyData.mStep;
                maxIndex = index;
            }
            // The comparison is strict, so a day that only meets its goal exactly does not count.
            if (((double) dailyData.mStep) > dailyData.mGoal) {
                countGoalHit++;
            }
            this.mActivityInfo.accumulateSteps((double) dailyData.mStep);
            this.mActivityInfo.accumulateCalories(dailyData.mCalories);
            this.mActivityInfo.accumulateDistance(dailyData.mDistance);
            // Two records for the same day overwrite the bar and goal here, while both still add
            // to the totals.
            displayData.mValues[index] = (double) dailyData.mStep;
            displayData.mGoals[index] = dailyData.mGoal;
        }
        this.mActivityInfo.setMax(max);
        this.mActivityInfo.setCountOfGoalHit(countGoalHit);
        displayData.mMaxValueIndex = maxIndex;
        this.mViewTrendChart.setChartData(TrendType.Activity, TrendPeriod.Monthly, displayData);
    }

    public String getStringFormat() {
        return this.mContext.getString(R.string.faShareMonth);
    }

    public void updateStepAndEnergy() {
        this.mTextBest.setText(this.mContext.getString(R.string.space) + this.mContext.getString(R.string.trend_best_day) + " : " + Integer.toString((int) this.mActivityInfo.getMaxValue()));
        this.mTextActivityGoal.setText(String.format("%d/%d", new Object[]{Integer.valueOf(this.mActivityInfo.getCountOfGoalHit()), Integer.valueOf(this.mTotalDays)}));
        // The cast applies before dividing, so this is integer division: 123456 steps shows as
        // 123.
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
            // The summed distance is divided by 1000 before formatting and labelled in thousands.
            // The share string takes this scaled text too.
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
