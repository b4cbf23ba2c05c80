/*
 * Shows one day of heart-rate data: a trend chart, the min, average and max values as text, and a
 * grid of single readings with their times. setHeartRateTrendRecords stores the trend list in the
 * parent's mTrendRecords, runs the parent's max and min step, and passes the results to the chart.
 * setHeartRateRecords fills the grid and computes the average. Both end in updateView, which also
 * runs on resume. Both need onCreateView to have bound the views first.
 */
package com.ralneza.bodysensor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.heart.HeartRateData;
import com.ralneza.bodysensor.data.heart.HeartRateTrendData;
import com.ralneza.bodysensor.ui.ViewHeartRateChart;

import hugo.weaving.DebugLog;

import java.text.SimpleDateFormat;
import java.util.List;

import timber.log.Timber;

public class FTrendDailyHrm extends FTrendHrm {

    private GridView mGridView;

    private HeartRateAdapter mHeartRateAdapter;
    private ViewHeartRateChart mViewTrendChart;

    private TextView mTextHeartMin;
    private TextView mTextHeartAvg;
    private TextView mTextHeartMax;
    /**
     * Holds the single readings behind both the grid and the average. It is null until
     * setHeartRateRecords runs, and getCount treats that as an empty grid.
     */
    private List<HeartRateData> mHeartRateRecords;


    @Override
    @DebugLog
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_trend_heart_daily, container, false);

        mViewTrendChart = (ViewHeartRateChart)v.findViewById(R.id.chart_heart_rate);

        mTextHeartMin = (TextView)v.findViewById(R.id.text_heart_min);
        mTextHeartAvg = (TextView)v.findViewById(R.id.text_heart_avg);
        mTextHeartMax = (TextView)v.findViewById(R.id.text_heart_max);

        mGridView = (GridView)v.findViewById(R.id.grid_heart_rate);
        mHeartRateAdapter = new HeartRateAdapter(getActivity());
        mGridView.setAdapter(mHeartRateAdapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateView();
    }

    @Override
    public void onDetach() {
        releaseResource();

        super.onDetach();
    }

    public void releaseResource() {
        Timber.d("%s > releaseResource()", getClass().getSimpleName());

        // The chart is null when onCreateView never ran, for example on a detach before any view
        // was made.
        if(mViewTrendChart!=null) {
            mViewTrendChart.releaseResource();
        }
    }

    public void setHeartRateTrendRecords(List<HeartRateTrendData> heartRateTrendRecords) {
        mTrendRecords = heartRateTrendRecords;

        // Comes before setChartData, which passes mHeartRateMax and mHeartRateMin to the chart, so
        // any update this call makes to them reaches the chart.
        calculateMaxAndMinHeartRate();

        mViewTrendChart.setChartData(TrendPeriod.Daily, mTrendRecords, mHeartRateMax, mHeartRateMin);

        updateView();
    }

    public void setHeartRateRecords(List<HeartRateData> heartRateRecords) {
        mHeartRateRecords = heartRateRecords;

        // The grid is told to redraw right after the list is swapped. The list must be non-null,
        // because calculateAvg calls size on it.
        mHeartRateAdapter.notifyDataSetChanged();

        calculateAvg();
    }

    private void calculateAvg() {
        int sz = mHeartRateRecords.size();
        // An empty list sets the average to 0.
        if(sz>0) {
            int sumOfAvg = 0;
            for(HeartRateData hrd : mHeartRateRecords) {
                sumOfAvg += hrd.getHeartRate();
            }
            // Integer division drops the fraction: readings 70, 71 and 73 sum to 214, and 214 / 3
            // gives 71.
            mHeartRateAvg = sumOfAvg / sz;
        }
        else {
            mHeartRateAvg = 0;
        }

        updateView();
    }

    private void updateView() {
        mTextHeartMin.setText(String.valueOf(mHeartRateMin));
        mTextHeartAvg.setText(String.valueOf(mHeartRateAvg));
        mTextHeartMax.setText(String.valueOf(mHeartRateMax));
    }

    private class HeartRateAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public HeartRateAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return (mHeartRateRecords==null) ? 0 : mHeartRateRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder viewholder;

            if(v==null) {
                v = mLayoutInflater.inflate(R.layout.griditem_trend_hrm, null);

                viewholder = new ViewHolder(v);
                v.setTag(viewholder);
            }
            else {
                viewholder = (ViewHolder)v.getTag();
            }

            // hh:mm a gives 12-hour time with an AM/PM marker in the default locale, such as 02:05
            // PM. A new formatter is made for each cell.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");

            viewholder.textDateTime.setText(sdf.format(mHeartRateRecords.get(position).getDate()));
            // Shows the reading as a whole number followed by its unit, such as 72 bpm.
            viewholder.textHeartRate.setText(String.format(("%d bpm"), mHeartRateRecords.get(position).getHeartRate()));

            return v;
        }
    }

    /**
     * Holds a grid cell's two TextViews as the cell's tag, so recycled cells skip findViewById.
     */
    private class ViewHolder {
        public TextView textDateTime;
        public TextView textHeartRate;

        public ViewHolder(View v) {
            textDateTime = (TextView)v.findViewById(R.id.text_time);
            textHeartRate = (TextView)v.findViewById(R.id.text_heart_rate);
        }
    }
}
