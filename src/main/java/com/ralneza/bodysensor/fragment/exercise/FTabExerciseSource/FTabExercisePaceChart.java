/*
 * Shows a pace summary and a pace-over-time line chart for one exercise session, in two parallel
 * variants: one fed by BioExerciseCountsData with BioExerciseData samples, the other by
 * GoMoreExerciseCountsData with BioGoMoreData samples. setExercisePaceTabData styles the chart
 * through initViewMPChart and fills the average and max pace texts. SetExercisePaceChart builds
 * x-axis time labels and y pace entries and hands both to startMPChart. Pace is handled as seconds
 * per km throughout and drawn on an inverted y axis capped at 3599. Axis styling and the y
 * formatter are applied only by setExercisePaceTabData, so that call sets the chart up before any
 * data is shown.
 */
package com.ralneza.bodysensor.fragment.exercise.FTabExerciseSource;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.BioExerciseCountsData;
import com.ralneza.bodysensor.data.BioExerciseData;
import com.ralneza.bodysensor.data.BioGoMoreData;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ixvanix.bluetooth.command.gomore.sport.data.GoMoreExerciseCountsData;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class FTabExercisePaceChart {

    private Context mContext;

    private TextView mPaceMax;
    private TextView mPaceAvg;
    private LineChart mChart;
    /**
     * Last data set built by startMPChart; a new one replaces it on every chart update.
     */
    private LineDataSet set;

    /**
     * Y entries and matching x labels from the latest SetExercisePaceChart call; each call
     * replaces both lists rather than appending to them.
     */
    private ArrayList<Entry> mExercisePaceList = new ArrayList<Entry>();
    private ArrayList<String> mExerciseTimeList = new ArrayList<String>();

    /**
     * Only looks up the two pace TextViews and the chart inside the given view; nothing is drawn
     * until the setter methods run.
     */
    public FTabExercisePaceChart(View view, Context context){

        mContext = context;

        mPaceMax = (TextView) view.findViewById(R.id.sport_session_pace_max);
        mPaceAvg = (TextView) view.findViewById(R.id.sport_session_pace_avg);
        mChart = (LineChart) view.findViewById(R.id.pace_chart);
    }

    /**
     * Resets chart styling, then writes the average and max pace labels. Either label falls back
     * to --:-- when its input is zero, which also keeps the divisions below from dividing by zero.
     */
    public void setExercisePaceTabData(BioExerciseCountsData data, int paceSpeedMax) {
        initViewMPChart();

        if(data.distance==0){
            mPaceAvg.setText(mContext.getString(R.string.Avg)+" --:--"+"/"+mContext.getString(R.string.km));

        }else {
            // Average pace is elapsed seconds scaled to 1000 units of distance / 100, rounded
            // half-up. Example: distance 500000 gives 5000, 1000 / 5000 = 0.2, and a 1500 s
            // session yields 300, shown as 05:00. The millisecond gap is divided by 1000 in long
            // arithmetic, so fractional seconds are dropped first.
            double paceSpeedAvg = new BigDecimal((1000 / (data.distance / 100.0))
                    * ((data.stopDate.getTime() - data.startDate.getTime()) / 1000)
            ).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();

            mPaceAvg.setText(mContext.getString(R.string.Avg) + " " + setTime((int) paceSpeedAvg) + "/" + mContext.getString(R.string.km));
        }

        if(paceSpeedMax==0){
            mPaceMax.setText(mContext.getString(R.string.Max)+" --:--"+"/"+mContext.getString(R.string.km));

        }else {
            // Max pace is 10000 / paceSpeedMax in integer division; for example 40 gives 250 s,
            // shown as 04:10.
            mPaceMax.setText(mContext.getString(R.string.Max) + " " + setTime(10000 / paceSpeedMax) + "/" + mContext.getString(R.string.km));
        }
    }

    /**
     * Same as the other overload, but it reads startTime and endTime, and it scales the max speed
     * before converting it.
     */
    public void setExercisePaceTabData(GoMoreExerciseCountsData data, int paceSpeedMax) {
        initViewMPChart();
        if(data.distance==0){
            mPaceAvg.setText(mContext.getString(R.string.Avg)+" --:--"+"/"+mContext.getString(R.string.km));

        }else {
            double paceSpeedAvg = new BigDecimal((1000 / (data.distance / 100.0))
                    * ((data.endTime.getTime() - data.startTime.getTime()) / 1000)
            ).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();

            mPaceAvg.setText(mContext.getString(R.string.Avg) + " " + setTime((int) paceSpeedAvg) + "/" + mContext.getString(R.string.km));
        }
        if(paceSpeedMax==0){
            mPaceMax.setText(mContext.getString(R.string.Max)+" --:--"+"/"+mContext.getString(R.string.km));

        }else {
            // Here the speed is multiplied by 5 first: paceSpeedMax 8 gives 10000 / 40 = 250 s,
            // shown as 04:10.
            mPaceMax.setText(mContext.getString(R.string.Max) + " " + setTime(10000 / (paceSpeedMax * 5)) + "/" + mContext.getString(R.string.km));
        }

    }


    /**
     * Sets fixed chart behaviour: no zoom, legend or tap highlight, and x labels at the bottom.
     * The left y axis runs from 0 to 3599 seconds, and the right axis is hidden.
     */
    private void initViewMPChart() {
        mChart.setNoDataText("");
        mChart.setScaleEnabled(false);
        mChart.getLegend().setEnabled(false);
        mChart.setHighlightPerTapEnabled(false);
        mChart.animateXY(0, 0);

        //set X line
        mChart.getXAxis().setDrawLabels(true);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getXAxis().setLabelCount(2, true);
        mChart.getXAxis().setDrawGridLines(true);
        mChart.getXAxis().setTextColor(ContextCompat.getColor(mContext, R.color.continue_hrm_chart_grayA));
        mChart.getXAxis().setGridColor(Color.WHITE);
        mChart.getXAxis().isAvoidFirstLastClippingEnabled();

        //set Y value
        mChart.getAxisLeft().setAxisMaximum(3599);
        mChart.getAxisLeft().setAxisMinimum(0);
        mChart.getAxisLeft().setDrawAxisLine(false);
        mChart.getAxisLeft().setDrawZeroLine(true);
        mChart.getAxisRight().setEnabled(false);
        //set Y line
        mChart.getAxisLeft().setDrawLabels(true);
        mChart.getAxisLeft().setLabelCount(5, true);
        mChart.getAxisLeft().setDrawGridLines(true);
        mChart.getAxisLeft().setGridColor(ContextCompat.getColor(mContext, R.color.continue_hrm_chart_grayA));
        mChart.getAxisLeft().setTextColor(ContextCompat.getColor(mContext, R.color.continue_hrm_chart_grayA));
        // Inverting puts small pace values, that is faster movement, at the top of the chart.
        mChart.getAxisLeft().setInverted(true);

        // Y labels turn seconds into milliseconds and format them as mm:ss in GMT, so the epoch
        // offset reads as a plain duration. For example, 754.6 becomes 754600 ms and prints as
        // 12:34.
        mChart.getAxisLeft().setValueFormatter(new LargeValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

                return formatter.format(
                        (new BigDecimal(value * 1000
                        ).setScale(0, BigDecimal.ROUND_HALF_DOWN).doubleValue())
                );

            }
        });

        //Chart background
        mChart.setDrawGridBackground(false);
    }


    /**
     * Builds labels and entries from BioExerciseData samples, one entry per sample with x equal to
     * the sample index. It then draws if either list has at least two items.
     */
    public void SetExercisePaceChart(List<BioExerciseData> mBioExerciseDatas, BioExerciseCountsData exerciseCountsData) {
        //setup XTime
        mExerciseTimeList = setXAxisTime(mBioExerciseDatas, exerciseCountsData);

        // Add data
        mExercisePaceList = setMPChartData(mBioExerciseDatas);

        // When both lists have fewer than two items, startMPChart is skipped and the chart keeps
        // whatever data it already had.
        if (mExercisePaceList.size() >= 2 || mExerciseTimeList.size() >= 2) {
            startMPChart(mExercisePaceList, mExerciseTimeList);
        }
    }

    /**
     * GoMore variant: entries come from groups of three samples, while labels still come one per
     * sample, so an entry at x = i reads the label at index i.
     */
    public void SetExercisePaceChart(List<BioGoMoreData> mBioExerciseDatas, GoMoreExerciseCountsData bioInfo) {
        mExerciseTimeList = setXAxisTime(mBioExerciseDatas, bioInfo);
        mExercisePaceList = setBioGoMoreDataMPChartData(mBioExerciseDatas);

        if (mExercisePaceList.size() >= 2 || mExerciseTimeList.size() >= 2)
            startMPChart(mExercisePaceList, mExerciseTimeList);
    }

    /**
     * Turns each sample speed into pace seconds. A speed of 0 cannot divide 10000, so it is
     * plotted at 3599, the bottom of the inverted axis.
     */
    private ArrayList<Entry> setMPChartData(List<BioExerciseData> mBioExerciseDatas) {
        ArrayList<Entry> data = new ArrayList<Entry>();
        //0 speed is incorrect
        for (int i = 0; i < mBioExerciseDatas.size(); i++) {

            if (mBioExerciseDatas.get(i).speed == 0) {
                data.add(new Entry(i, Float.parseFloat(String.valueOf(3599))));
            } else {
                data.add(new Entry(i, Float.parseFloat(String.valueOf(setPaceToDistance(mBioExerciseDatas.get(i).speed)))));
            }
        }

        return data;
    }

    /**
     * Sums step counts in windows of three samples starting at indices 0, 3, 6 and so on, counting
     * samples past the end as 0. It plots one pace entry per window, with x equal to the window
     * start.
     */
    private ArrayList<Entry> setBioGoMoreDataMPChartData(List<BioGoMoreData> mBioExerciseDatas) {
        ArrayList<Entry> data = new ArrayList<Entry>();

        for (int i = 0; i < mBioExerciseDatas.size(); i = i + 3) {
            float stepEntry1 = 0;
            float stepEntry2 = 0;
            if (i + 1 < mBioExerciseDatas.size()) {
                stepEntry1 = Float.valueOf(mBioExerciseDatas.get(i + 1).step);
            }
            if (i + 2 < mBioExerciseDatas.size()) {
                stepEntry2 = Float.valueOf(mBioExerciseDatas.get(i + 2).step);
            }
            float stepEntry = Float.valueOf(mBioExerciseDatas.get(i).step) + stepEntry1 + stepEntry2;

            // A zero step sum is plotted at 3599, the same as a zero speed in the other data path.
            if (stepEntry == 0) {
                data.add(new Entry(i, Float.parseFloat(String.valueOf(3599))));
            } else {
                //Convert step + two more step to stride(speed), and then push into "the length of per km", Pace
                float speed = Float.parseFloat(
                        String.valueOf(
                                setPaceToDistance(
                                        (int) ((stepEntry * DBProgramData.getInstance().getPersonStride() / 3.0) / 10.0
                                )
                                )
                        )
                );

                // speed already holds pace seconds: summed steps times the stored stride are
                // averaged over three samples, divided by 10, truncated to int and converted.
                // Example: steps 3+3+3 = 9 with stride 70 give 9*70/3 = 210, then 210 / 10 = 21,
                // and 10000 / 21 = 476 s, shown as 07:56.
                data.add(new Entry(i, speed));
            }
        }

        return data;
    }

    /**
     * Wraps the entries in one orange line with no values, circles or highlight. The x axis prints
     * labels from the given list by casting each axis value to an index, and granularity 0.5
     * limits how closely x labels can be spaced.
     */
    private void startMPChart(ArrayList<Entry> data, ArrayList<String> mPaceXTimeDate) {

        set = new LineDataSet(data, "");
        set.setLineWidth(1);
        set.setColors(new int[]{ContextCompat.getColor(mContext, R.color.continue_hrm_chart_orangeA)});
        set.setDrawValues(false);
        set.setDrawCircles(false);
        set.setDrawCircleHole(false);
        set.setHighlightEnabled(false);

        LineData lineData = new LineData(set);

        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return mPaceXTimeDate.get((int) value);
            }
        };

        XAxis xAxis = mChart.getXAxis();
        xAxis.setGranularity(0.5f);
        xAxis.setValueFormatter(formatter);
        mChart.setData(lineData);
        mChart.getDescription().setEnabled(false);
    }

    /**
     * 10000 / speed is int division, so the pace is truncated to whole seconds before BigDecimal
     * wraps it. Callers must not pass 0, because int division by zero throws ArithmeticException.
     */
    private double setPaceToDistance(int speed) {
        return (new BigDecimal(
                10000 / speed)
        ).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Builds one label per sample: index 0 is Start, the last index is the full session length,
     * and each index i in between is i * 3 seconds. Example: 4 samples over 9500 ms give Start,
     * 00:03, 00:06, 00:09.
     */
    private ArrayList<String> setXAxisTime(List<BioExerciseData> mBioExerciseDatas, BioExerciseCountsData bioExerciseCountsData) {
        ArrayList<String> mExercisePaceTime = new ArrayList<String>();
        SimpleDateFormat formatter;
        //The ex time first t1
        Long time1 = bioExerciseCountsData.startDate.getTime();
        Long date = bioExerciseCountsData.stopDate.getTime() - time1;

        // Sessions longer than one hour switch to H:mm:ss so the hours are not dropped from the
        // label.
        if (date > 3600000) {
            formatter = new SimpleDateFormat("H:mm:ss");
        } else {
            formatter = new SimpleDateFormat("mm:ss");
        }
        // GMT makes the millisecond counts format as elapsed time rather than local clock time.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        //set mExerciseTimeList
        mExercisePaceTime.add("Start");
        for (int i = 1; i < mBioExerciseDatas.size(); i++) {
            if (i == mBioExerciseDatas.size() - 1) {
                mExercisePaceTime.add((formatter.format(date)));
            } else {
                mExercisePaceTime.add(formatter.format(new Date(i * 3 * 1000).getTime()));
            }
        }
        return mExercisePaceTime;
    }

    /**
     * Same label scheme as the BioExerciseData overload, but the session length comes from
     * startTime and endTime.
     */
    private ArrayList<String> setXAxisTime(List<BioGoMoreData> mBioExerciseDatas, GoMoreExerciseCountsData bioExerciseCountsData) {
        ArrayList<String> mExercisePaceTime = new ArrayList<String>();
        SimpleDateFormat formatter;
        //The ex time first t1
        Long time1 = bioExerciseCountsData.startTime.getTime();
        Long date = bioExerciseCountsData.endTime.getTime() - time1;

        if (date > 3600000) {
            formatter = new SimpleDateFormat("H:mm:ss");
        } else {
            formatter = new SimpleDateFormat("mm:ss");
        }
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        //set mExerciseTimeList
        mExercisePaceTime.add("Start");
        for (int i = 1; i < mBioExerciseDatas.size(); i++) {
            if (i == mBioExerciseDatas.size() - 1) {
                mExercisePaceTime.add((formatter.format(date)));
            } else {
                mExercisePaceTime.add(formatter.format(new Date(i * 3 * 1000).getTime()));
            }
        }
        return mExercisePaceTime;
    }


    /**
     * Formats a count of seconds as a duration, switching to HH:mm:ss from one hour on. For
     * example, 300 gives 05:00 and 3725 gives 01:02:05.
     */
    private String setTime(int time) {
        SimpleDateFormat formatter;
        // Seconds become milliseconds in int arithmetic, because Date takes epoch milliseconds.
        int t = time * 1000;

        if (t >= 3600000) {
            formatter = new SimpleDateFormat("HH:mm:ss");
        } else {
            formatter = new SimpleDateFormat("mm:ss");
        }
        Date mPaceCurrentDate = new Date(t);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(mPaceCurrentDate);
    }



}
