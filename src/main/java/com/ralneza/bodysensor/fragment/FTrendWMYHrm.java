/*
 * Draws a heart-rate trend chart for a chosen period, which is Weekly unless setTrendPeriod picks
 * another. setHeartRateTrendRecords stores the records in the parent's mTrendRecords and runs the
 * parent's max and min step. It then hands the period, the records and both values to the chart.
 * The period must therefore be set before the records for the chart to use it.
 */
package com.ralneza.bodysensor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.heart.HeartRateTrendData;
import com.ralneza.bodysensor.ui.ViewHeartRateChart;

import hugo.weaving.DebugLog;

import java.util.List;

import timber.log.Timber;

public class FTrendWMYHrm extends FTrendHrm {

    private ViewHeartRateChart mViewTrendChart;

    private TrendPeriod mTrendPeriod = TrendPeriod.Weekly;

    @Override
    @DebugLog
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_trend_heart_wmy, container, false);

        mViewTrendChart = (ViewHeartRateChart)v.findViewById(R.id.chart_heart_rate);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        releaseResource();

        super.onDetach();
    }

    public void releaseResource() {
        Timber.d(this.getClass().getSimpleName() + " > releaseResource() ");

        if(mViewTrendChart!=null) {
            mViewTrendChart.releaseResource();
        }
    }

    public void setTrendPeriod(TrendPeriod trendPeriod) {
        mTrendPeriod = trendPeriod;
    }

    public void setHeartRateTrendRecords(List<HeartRateTrendData> heartRateTrendRecords) {
        mTrendRecords = heartRateTrendRecords;

        calculateMaxAndMinHeartRate();

        // Needs the chart bound in onCreateView. The period is read only here, so setting it later
        // does not redraw the chart.
        mViewTrendChart.setChartData(mTrendPeriod, mTrendRecords, mHeartRateMax, mHeartRateMin);
    }
}
