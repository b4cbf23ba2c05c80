/*
 * Draws a weekly, monthly or yearly heart-rate chart with no chart-type choice. setTrendPeriod
 * only stores the period, defaulting to weekly. setHeartRateTrendRecords stores the records,
 * refreshes the inherited max/min and passes everything to the chart at once, so a period change
 * shows only with the next data push. Chart resources are released on detach.
 */
package com.ralneza.bodysensor.fragment.hrm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.heart.HeartRateTrendData;
import com.ralneza.bodysensor.fragment.FTrendHrm;
import com.ralneza.bodysensor.ui.ViewHeartRateChart;

import java.util.List;

import timber.log.Timber;

public class FTrendWMYHrm extends FTrendHrm {

    private TrendPeriod mTrendPeriod = TrendPeriod.Weekly;

    private ViewHeartRateChart mViewTrendChart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_trend_heart_wmy, container, false);

        mViewTrendChart = (ViewHeartRateChart) view.findViewById(R.id.chart_heart_rate);

        return view;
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
        // The chart is null if onCreateView never ran, so the release is skipped then.
        if (mViewTrendChart != null)
            mViewTrendChart.releaseResource();
    }


    public void setTrendPeriod (TrendPeriod trendPeriod) {
        mTrendPeriod = trendPeriod;
    }

    public void setHeartRateTrendRecords(List<HeartRateTrendData> heartRateTrendRecords) {
        mTrendRecords = heartRateTrendRecords;

        // Must run before setChartData, which is handed mHeartRateMax and mHeartRateMin.
        calculateMaxAndMinHeartRate();

        mViewTrendChart.setChartData(mTrendPeriod, mTrendRecords, mHeartRateMax, mHeartRateMin);
    }
}
