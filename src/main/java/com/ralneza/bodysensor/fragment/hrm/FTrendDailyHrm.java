/*
 * Shows one day of heart-rate data: a chart of trend records, minimum, average and maximum labels,
 * and a grid listing each reading with its time and bpm. The owner pushes data in through
 * setHeartRateTrendRecords and setHeartRateRecords, and both need the views bound in onCreateView
 * first. The first stores the inherited trend list and max/min and redraws the chart. The second
 * replaces the reading list, refreshes the grid and recomputes the average. updateView copies the
 * three inherited statistics into the labels and also runs on every resume, and the chart's
 * resources are released on detach.
 */
package com.ralneza.bodysensor.fragment.hrm;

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
import com.ralneza.bodysensor.fragment.FTrendHrm;
import com.ralneza.bodysensor.ui.ViewHeartRateChart;
import com.ralneza.bodysensor.util.UtilLocale;

import java.util.List;

import timber.log.Timber;

public class FTrendDailyHrm extends FTrendHrm {

    private ViewHeartRateChart mViewTrendChart;

    private TextView mTextHeartMin;
    private TextView mTextHeartAvg;
    private TextView mTextHeartMax;

    /**
     * Readings shown in the grid and averaged; the adapter reads this field directly, so replacing
     * it has to be followed by notifyDataSetChanged.
     */
    private List<HeartRateData> mHeartRateRecords;

    private GridView mGridView;
    private HeartRateAdapter mHeartRateAdapter;

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_trend_heart_daily, container, false);

        mViewTrendChart = (ViewHeartRateChart) view.findViewById(R.id.chart_heart_rate);

        mTextHeartMin = (TextView)view.findViewById(R.id.text_heart_min);
        mTextHeartAvg = (TextView)view.findViewById(R.id.text_heart_avg);
        mTextHeartMax = (TextView)view.findViewById(R.id.text_heart_max);

        mGridView = (GridView) view.findViewById(R.id.grid_heart_rate);
        // The adapter is bound before any data arrives; getCount treats the still-null reading
        // list as empty.
        mHeartRateAdapter = new HeartRateAdapter(getActivity());
        mGridView.setAdapter(mHeartRateAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the labels from the inherited statistics each time the fragment returns to the
        // foreground.
        updateView();
    }

    @Override
    public void onDetach() {
        releaseResource();

        super.onDetach();
    }

    public void releaseResource() {
        Timber.d("%s > releaseResource()", FTrendDailyHrm.this.getClass().getSimpleName());
        // mViewTrendChart is still null if onCreateView never ran, so the release is skipped in
        // that case.
        if (mViewTrendChart != null)
            mViewTrendChart.releaseResource();
    }


    public void setHeartRateTrendRecords (List<HeartRateTrendData> heartRateTrendRecords) {
        mTrendRecords = heartRateTrendRecords;

        // Runs before the chart and labels read mHeartRateMax and mHeartRateMin, so it must stay
        // ahead of setChartData and updateView.
        calculateMaxAndMinHeartRate();

        mViewTrendChart.setChartData(TrendPeriod.Daily, mTrendRecords, mHeartRateMax, mHeartRateMin);

        updateView();
    }

    public void setHeartRateRecords (List<HeartRateData> heartRateRecords) {
        mHeartRateRecords = heartRateRecords;
        mHeartRateAdapter.notifyDataSetChanged();

        calculateAvg();
    }


    /**
     * Integer mean, truncated: readings 70, 71 and 73 sum to 214, and 214 / 3 gives 71. An empty
     * list leaves the average at 0.
     */
    private void calculateAvg () {
        mHeartRateAvg = 0;

        int recordCount = mHeartRateRecords.size();
        if(recordCount > 0) {
            int sum = 0;
            for(HeartRateData record : mHeartRateRecords) {
                sum += record.getHeartRate();
            }
            mHeartRateAvg = sum / recordCount;
        }

        updateView();
    }

    /**
     * Needs the three labels bound in onCreateView; values are shown as bare integers.
     */
    private void updateView () {
        mTextHeartMin.setText(String.valueOf(mHeartRateMin));
        mTextHeartAvg.setText(String.valueOf(mHeartRateAvg));
        mTextHeartMax.setText(String.valueOf(mHeartRateMax));
    }


    /**
     * Caches the two child lookups of a grid cell so recycled cells skip findViewById.
     */
    private class ViewHolder {
        public TextView textDateTime;
        public TextView textHeartRate;

        public ViewHolder (View view) {
            textDateTime = (TextView) view.findViewById(R.id.text_time);
            textHeartRate = (TextView) view.findViewById(R.id.text_heart_rate);
        }
    }
    
    private class HeartRateAdapter extends BaseAdapter {
        
        private LayoutInflater mLayoutInflater;

        
        public HeartRateAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return (null == mHeartRateRecords) ? 0 : mHeartRateRecords.size();
        }

        @Override
        public Object getItem(int position) {
            // The grid does not use item objects or ids; getView reads mHeartRateRecords by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A new cell is inflated only when there is no recycled one; its holder goes into the
            // tag so later reuse can fetch it.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.griditem_trend_hrm, null);

                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.textDateTime.setText(UtilLocale.dateToString(mHeartRateRecords.get(position).getDate(), UtilLocale.DateFmt.HMa));
            // Heart rate is printed as an integer with a unit, e.g. 72 becomes "72 bpm".
            viewHolder.textHeartRate.setText(String.format("%d bpm", mHeartRateRecords.get(position).getHeartRate()));

            return convertView;
        }
    }
}
