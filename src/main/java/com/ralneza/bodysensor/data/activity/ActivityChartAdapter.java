/*
 * Base for the activity trend screens. A subclass turns a list of activity records into chart data
 * and totals in updateActivityChartData. Then updateTotalDetails writes those totals into the
 * summary text views. The totals live in an ActivityInfo that each update replaces, and mMainValue
 * carries the step sum the subclasses print. Chart data must be loaded before updateTotalDetails
 * or getShareString run, because both read mActivityInfo. The share string's distance is set only
 * once updateDistance has run. Subclasses choose the share format and the step and goal text, and
 * may rescale calories and distance.
 */
package com.ralneza.bodysensor.data.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.ui.OnSwipeTouchListener;
import com.ralneza.bodysensor.ui.ViewTrendChart;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilFormula;
import com.ixvanix.bluetooth.activitytracker.UnitType;

import java.util.List;

public abstract class ActivityChartAdapter {
    /**
     * Period totals, built fresh by each chart update. The chart either adds up per-record
     * calories and distance, or derives them once from the summed steps.
     */
    public class ActivityInfo {
        private double maxValue;
        private int countOfGoalHit;
        private double totalSteps;
        private double totalCalories;
        private double totalDistance;

        public void setMax(double max) {
            this.maxValue = max;
        }

        public void setCountOfGoalHit(int countOfGoalHit) {
            this.countOfGoalHit = countOfGoalHit;
        }

        public void accumulateSteps(double steps) {
            this.totalSteps += steps;
        }

        public void accumulateCalories(double calories) {
            this.totalCalories += calories;
        }

        public void accumulateDistance(double distance) {
            this.totalDistance += distance;
        }

        /**
         * Replaces any accumulated calories with a value derived from the total steps (truncated
         * to int), the stride in cm and the weight in kg.
         */
        public void calculateCalories(double cm, double kg) {
            this.totalCalories = UtilFormula.calculateCalories((int) this.totalSteps, cm, kg);
        }

        /**
         * Replaces any accumulated distance with one derived from the total steps and stride. The
         * base updateDistance shows it as km without rescaling.
         */
        public void calculateDistance(double cm) {
            this.totalDistance = UtilFormula.calculateDistanceInKM((int) this.totalSteps, cm);
        }

        public double getMaxValue() {
            return this.maxValue;
        }

        public int getCountOfGoalHit() {
            return this.countOfGoalHit;
        }

        public double getTotalSteps() {
            return this.totalSteps;
        }

        public double getTotalCalories() {
            return this.totalCalories;
        }

        public double getTotalDistance() {
            return this.totalDistance;
        }
    }

    public static final int DAY_OF_WEEK = 7;
    public static final int MONTH_OF_YEAR = 12;
    
    protected Context mContext;
    private View mRootView;
    protected TextView mTextMainHint;
    protected TextView mTextActivityCaloriesHint;
    protected TextView mTextActivityDistanceHint;
    protected ViewTrendChart mViewTrendChart;
    /**
     * Read once in the constructor, so a later change to the unit preference takes effect only in
     * a new adapter.
     */
    protected boolean mIsMetric;
    protected int mTotalDays;

    protected String mStrDistance = "";
    protected ActivityChartAdapter.ActivityInfo mActivityInfo;
    protected List<? extends ActivityRecordData> mActivityRecords;
    
    protected UtilCalendar mCalendar;
    /**
     * Sum of steps over the loaded period, reset at the start of each chart update.
     */
    protected double mMainValue;
    protected double mMinorValue;

    protected TextView mTextBest;
    protected TextView mTextActivityGoal;
    protected TextView mTextActivityMain;
    protected TextView mTextActivityCalories;
    protected TextView mTextActivityDistance;

    public abstract void updateActivityChartData(List<? extends ActivityRecordData> activityRecords, double strideCm, double weightKg);

    protected abstract String getStringFormat();

    protected abstract void updateStepAndEnergy();

    public ActivityChartAdapter(Context context, View rootView, ViewTrendChart viewTrendChart, UtilCalendar calendar, OnSwipeTouchListener swipeListener) {
        this.mContext = context;
        this.mRootView = rootView;
        this.mViewTrendChart = viewTrendChart;
        this.mCalendar = calendar;
        this.mIsMetric = SharedPrefWrapper.getInstance().getProfileUnit() == UnitType.METRIC;
        this.mViewTrendChart.setOnTouchListener(swipeListener);
    }

    /**
     * Views are looked up again first so the update methods never write to unset fields. Then
     * calories and distance are filled in, then the subclass's step and goal text.
     */
    public void updateTotalDetails() {
        initView(this.mRootView);
        updateCaloriesAndDistance();
        updateStepAndEnergy();
    }

    protected void initView(View rootView) {
        this.mTextBest = (TextView) rootView.findViewById(R.id.text_trend_best);
        this.mTextActivityGoal = (TextView) rootView.findViewById(R.id.text_trend_activity_goal);
        this.mTextActivityMain = (TextView) rootView.findViewById(R.id.text_trend_activity_main);
        this.mTextMainHint = (TextView) rootView.findViewById(R.id.text_trend_main_hint);
        this.mTextActivityCalories = (TextView) rootView.findViewById(R.id.text_trend_activity_calories);
        this.mTextActivityDistance = (TextView) rootView.findViewById(R.id.text_trend_activity_distance);
        this.mTextActivityCaloriesHint = (TextView) rootView.findViewById(R.id.text_trend_calories_hint);
        this.mTextActivityDistanceHint = (TextView) rootView.findViewById(R.id.text_trend_distance_hint);
    }

    public String getShareString() {
        // Arguments go in the order steps, distance text with its unit, calories. Both numbers are
        // truncated to int.
        return String.format(getStringFormat(), new Object[]{Integer.valueOf((int) this.mActivityInfo.getTotalSteps()), this.mStrDistance, Integer.valueOf((int) this.mActivityInfo.getTotalCalories())});
    }

    public void updateCaloriesAndDistance() {
        this.mTextActivityCalories.setText(Integer.toString((int) this.mActivityInfo.getTotalCalories()));
        this.mTextActivityCaloriesHint.setText(this.mContext.getString(R.string.calories));
        updateDistance();
    }

    /**
     * Imperial users get the km total converted to miles. The text is also kept in mStrDistance
     * for the share string.
     */
    protected void updateDistance() {
        String stringDistance;
        String unitDistance;
        if (this.mIsMetric) {
            stringDistance = getDistanceString(this.mActivityInfo.getTotalDistance());
            unitDistance = this.mContext.getString(R.string.km);
        } else {
            stringDistance = getDistanceString(UtilCVT.kmToMile(this.mActivityInfo.getTotalDistance()));
            unitDistance = this.mContext.getString(R.string.miles);
        }
        this.mTextActivityDistance.setText(stringDistance);
        this.mTextActivityDistanceHint.setText(unitDistance);
        this.mStrDistance = String.format("%s %s", stringDistance, unitDistance);
    }

    protected String getDistanceString(double dValue) {
        // Above 100, one decimal place is requested, otherwise two. For example 123.4 gets one
        // place and 5.67 gets two.
        return dValue > 100.0d ? UtilCVT.doubleToString(dValue, 1) : UtilCVT.doubleToString(dValue, 2);
    }
}
