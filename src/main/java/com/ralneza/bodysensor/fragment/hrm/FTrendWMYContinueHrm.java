/*
 * Draws a weekly, monthly or yearly heart-rate chart that the user switches between a max/min view
 * and an average view with a radio group. The period defaults to weekly, and setTrendPeriod only
 * stores a new one, so it shows at the next updateChart. setHeartRateTrendRecords stores the
 * records, refreshes the inherited max/min and redraws. The radio listener sets mHrmChartType and
 * redraws with the records already held.
 */
package com.ralneza.bodysensor.fragment.hrm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.heart.HeartRateTrendData;
import com.ralneza.bodysensor.fragment.FTrendHrm;
import com.ralneza.bodysensor.ui.ViewHeartRateChart;

import java.util.List;

import timber.log.Timber;

public class FTrendWMYContinueHrm extends FTrendHrm {

    /**
     * Read only by updateChart, so a new period appears only on the next redraw.
     */
    private TrendPeriod mTrendPeriod = TrendPeriod.Weekly;

    private ViewHeartRateChart mViewTrendChart;

    // 0: max/min chart, 1: average chart
    private int mHrmChartType;

    private RadioGroup mRGChartType;

    private RadioGroup.OnCheckedChangeListener mHrmChartTypeCheckListener = new RadioGroup.OnCheckedChangeListener() {
        // Alternates between -1 and a button id across callbacks, marking whether this callback is
        // the first of a pair.
        int originCheckedId = -1;

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

            // On a first callback the chosen id is stored and that button is unchecked and checked
            // again through the group; any id other than the max/min button is treated as the
            // average button. The next callback takes the else branch and resets the marker.
            if(originCheckedId < 0) {
                originCheckedId = (checkedId == R.id.rbtn_max_min) ? R.id.rbtn_max_min : R.id.rbtn_avg;
                ((RadioButton)mRGChartType.findViewById(checkedId)).setChecked(false);
                ((RadioButton)mRGChartType.findViewById(originCheckedId)).setChecked(true);

            } else {
                originCheckedId = -1;
            }

            // Both branches end here: the checked id picks the chart type and the chart is redrawn
            // with the current data.
            switch (checkedId) {
                case R.id.rbtn_max_min:
                    mHrmChartType = 0;
                    break;
                case R.id.rbtn_avg:
                    mHrmChartType = 1;
                    break;
            }

            updateChart();
        }


    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_trend_heart_continue_wmy, container, false);

        mViewTrendChart = (ViewHeartRateChart) view.findViewById(R.id.chart_heart_rate);

        mHrmChartType = 0;

        mRGChartType = (RadioGroup) view.findViewById(R.id.hrm_chart_type);
        // The default button is checked before the listener is attached, so the initial selection
        // does not trigger a redraw.
        mRGChartType.check(R.id.rbtn_max_min);
        mRGChartType.setOnCheckedChangeListener(mHrmChartTypeCheckListener);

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
        if (mViewTrendChart != null)
            mViewTrendChart.releaseResource();
    }


    public void setTrendPeriod (TrendPeriod trendPeriod) {
        mTrendPeriod = trendPeriod;
    }

    public void setHeartRateTrendRecords(List<HeartRateTrendData> heartRateTrendRecords) {
        mTrendRecords = heartRateTrendRecords;

        calculateMaxAndMinHeartRate();

        updateChart();
    }


    /**
     * Needs mViewTrendChart from onCreateView; the chart type is set before the data so the data
     * is drawn in the chosen style.
     */
    public void updateChart () {
        mViewTrendChart.setChartType(mHrmChartType);
        mViewTrendChart.setChartData(mTrendPeriod, mTrendRecords, mHeartRateMax, mHeartRateMin);
    }
}
