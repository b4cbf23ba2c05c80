/*
 * Shows an activity trend chart for one period and fills in its calorie and distance labels. The
 * hosting code calls setTrendPeriod and then setActivityRecords. Each records call builds a new
 * chart adapter for the current period from the shared chart view, the calendar and a swipe
 * listener. It then feeds that adapter the records, along with the person's stride and weight from
 * DBProgramData. Swipes on the chart become date steps on the FTabTrend set through setFTrend,
 * getShareString reads from the adapter built last, and detaching releases the chart view's
 * resources.
 */
package com.ralneza.bodysensor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.TrendType;
import com.ralneza.bodysensor.data.activity.ActivityChartAdapter;
import com.ralneza.bodysensor.data.activity.ActivityDailyChart;
import com.ralneza.bodysensor.data.activity.ActivityMonthlyChart;
import com.ralneza.bodysensor.data.activity.ActivityRecordData;
import com.ralneza.bodysensor.data.activity.ActivityWeeklyChart;
import com.ralneza.bodysensor.data.activity.ActivityYearlyChart;
import com.ralneza.bodysensor.ui.OnSwipeTouchListener;
import com.ralneza.bodysensor.ui.ViewTrendChart;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ixvanix.bluetooth.activitytracker.UnitType;

import java.util.List;

import timber.log.Timber;

public class FTrendA extends Fragment {
    /**
     * Program-wide data source fetched in onCreateView; updateView reads stride and weight from
     * it, so records must not be set before the view is created.
     */
    private DBProgramData            mPD;
    private SharedPrefWrapper            mSharedPref;
    /**
     * Adapter built by the latest updateView and reused by getShareString; it is replaced on every
     * records update.
     */
    private ActivityChartAdapter    mActivityChart;
    private ViewTrendChart            mViewTrendChart;
    private FTabTrend mFTrend;
    /**
     * Records from the last setActivityRecords call; while null, updateView still builds the
     * adapter but feeds it nothing.
     */
    private List<? extends ActivityRecordData> mActivityRecords;
    /**
     * Selects the adapter class in getActivityChart; it starts as Daily, and changing it redraws
     * nothing until records are set again.
     */
    private TrendPeriod                        mTrendPeriod = TrendPeriod.Daily;
    private UtilCalendar                    mCalUTCDate;
    /**
     * Goal passed only to the daily chart; it is kept from the last three-argument
     * setActivityRecords call, so the two-argument form reuses the earlier goal.
     */
    private int                                mDailyGoal;

    ////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trend_a, container, false);

        mPD = DBProgramData.getInstance();
        mSharedPref = SharedPrefWrapper.getInstance();

        mViewTrendChart = (ViewTrendChart)view.findViewById(R.id.chart_trend_a);

        initTextCaloriesHint(view);
        initTextDistanceHint(view);

        return view;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    private void initTextCaloriesHint(View view)
    {
        TextView textHint = (TextView) view.findViewById(R.id.text_trend_calories_hint);
        textHint.setText(R.string.calories);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    private void initTextDistanceHint(View view)
    {
        TextView textHint = (TextView) view.findViewById(R.id.text_trend_distance_hint);

        // The distance label follows the profile unit: km for METRIC, miles for any other unit.
        if ( mSharedPref.getProfileUnit() == UnitType.METRIC )
        {
            textHint.setText(getString(R.string.km));
        }
        else
        {
            textHint.setText(getString(R.string.miles));
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onResume() {
        super.onResume();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onDetach() {
        // Chart resources are released before the base class detaches the fragment.
        releaseResource();

        super.onDetach();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    public void releaseResource()
    {
        Timber.d(this.getClass().getSimpleName() + " > releaseResource() ");
        if ( mViewTrendChart != null )
            mViewTrendChart.releaseResource();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    public void setTrendPeriod(TrendPeriod trendPeriod) {
        mTrendPeriod = trendPeriod;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    public void setActivityRecords(List<? extends ActivityRecordData> activityRecords,
        int dailyGoal, UtilCalendar calendar)
    {
        // The goal is stored before delegating because the delegate's updateView reads it when it
        // builds the daily chart.
        mDailyGoal = dailyGoal;
        setActivityRecords(activityRecords, calendar);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    public void setActivityRecords(List<? extends ActivityRecordData> activityRecords, UtilCalendar calendar) {
        mActivityRecords = activityRecords;
        mCalUTCDate = calendar;

        updateView();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    private void updateView()
    {
        // A new adapter is made on each update, so the period set last decides which chart draws
        // the records.
        mActivityChart = getActivityChart();

        if ( mActivityChart == null )
        {
            Timber.e("unexpected ViewChart mode");
            return;
        }

        double fstride = mPD.getPersonStride();
        double weight = mPD.getPersonWeight();

        // This check comes after the adapter is built, so getShareString has an adapter even when
        // no records were given.
        if (mActivityRecords == null) return;

        mActivityChart.updateActivityChartData(mActivityRecords, fstride, weight);
        mActivityChart.updateTotalDetails();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    public void setFTrend(FTabTrend fTrend) {
        mFTrend = fTrend;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    public String getShareString(TrendType trendType) {
        // A type other than Activity is only logged; the adapter's text is returned anyway, which
        // needs updateView to have built an adapter first.
        if (trendType != TrendType.Activity)
        {
            Timber.e("getShareString, the input, mode, is not expected");
        }

        return mActivityChart.getShareString();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    private ActivityChartAdapter getActivityChart() {

        ActivityChartAdapter activityChart = null;

        FragmentActivity activity = getActivity();
        View view = getView();

        // Each period gets its own adapter class sharing the same chart view and calendar; a
        // period outside these four leaves the result null, which updateView logs and stops on.
        switch (mTrendPeriod)
        {
            case Daily:
                // Only the daily chart receives the goal, through a cast right after it is
                // created.
                activityChart = new ActivityDailyChart(activity, view, mViewTrendChart, mCalUTCDate, new OnSwipeListener(getActivity()));
                ((ActivityDailyChart)activityChart).setDailyGoal(mDailyGoal);
                break;
            case Weekly:
                activityChart = new ActivityWeeklyChart(activity, view, mViewTrendChart, mCalUTCDate, new OnSwipeListener(getActivity()));
                break;
            case Monthly:
                activityChart = new ActivityMonthlyChart(activity, view, mViewTrendChart, mCalUTCDate, new OnSwipeListener(getActivity()));
                break;
            case Yearly:
                activityChart = new ActivityYearlyChart(activity, view, mViewTrendChart, mCalUTCDate, new OnSwipeListener(getActivity()));
                break;
            default:
                break;
        }

        return activityChart;
    }

    /**
     * Routes swipes inside the charts to the trend tab as one-step date moves: a left swipe sends
     * +1 and a right swipe sends -1; swipes do nothing until setFTrend has been called.
     */
    private class OnSwipeListener extends OnSwipeTouchListener {
        public OnSwipeListener(Context ctx) {
            super(ctx);
        }

        public void onSwipeLeft() {
            if ( mFTrend != null )
            {
                mFTrend.adjustDate(1);
            }
        }

        public void onSwipeRight() {
            if ( mFTrend != null )
            {
                mFTrend.adjustDate(-1);
            }
        }
    }
}
