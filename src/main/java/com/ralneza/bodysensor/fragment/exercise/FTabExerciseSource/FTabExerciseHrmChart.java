/*
 * Draws a heart-rate line chart for one exercise session with MPAndroidChart and fills the
 * max/average text views, for either BioExerciseData samples or BioGoMoreData samples. The
 * constructor binds the views and works out six zone limits from the stored resting rate and age.
 * Each SetExerciseHrmChart overload sets up the axes and works out three bpm thresholds from 220
 * minus age. It stores them in mColorArray and draws them as limit lines, then builds the entries,
 * with extra points where the line crosses a threshold, and one segment color per pair of points.
 * It also builds one time label per sample and hands all of it to the chart. Order matters:
 * mColorArray must be filled before the entry builders and setMPChartLineColor read it, and
 * mLineColor must be filled before startMPChart uses it.
 */
package com.ralneza.bodysensor.fragment.exercise.FTabExerciseSource;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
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

public class FTabExerciseHrmChart {

    private TextView mHrmMax;
    private TextView mHrmAvg;
    private TextView mSportZone;
    private LineChart mChart;
    /**
     * The single data set last given to the chart; it is rebuilt by each startMPChart call.
     */
    private LineDataSet set;
    private Context mContext;
    private DBProgramData mPD;
    /**
     * Thresholds in bpm, from low to high; mFatDefault stays 0 so that any non-negative rate meets
     * at least the lowest level.
     */
    private int mFatBum, mAerobic, mHardcore, mFatDefault = 0;
    /**
     * Holds bpm thresholds, not colors, in the order 0, fat burn, aerobic, hardcore; the indexes 0
     * to 3 line up with the colors in setMPChartLineColor.
     */
    private ArrayList<Integer> mColorArray = new ArrayList<Integer>();
    /**
     * One color per line segment, in the order the segments are drawn, filled by
     * setMPChartLineColor.
     */
    private ArrayList<Integer> mLineColor = new ArrayList<Integer>();
    private ArrayList<Entry> mExerciseHrmList = new ArrayList<Entry>();
    private ArrayList<String> mExerciseTimeList = new ArrayList<String>();
    /**
     * Upper bpm limits of the zones, set once in the constructor and used only for the GoMore zone
     * counts.
     */
    private int zone0 = 0, zone1 = 0, zone2 = 0, zone3 = 0, zone4 = 0, zone5 = 0;
    /**
     * Sample counts per zone, added to by setMPChartDataBioGoMoreData.
     */
    private int zone0Num = 0, zone1Num = 0, zone2Num = 0, zone3Num = 0, zone4Num = 0, zone5Num = 0;
    int intRestingHeartRate = 0;
    /**
     * The view must contain the two max/avg text views, the sport_zone text view and the hrm_chart
     * LineChart, or the later casts and calls fail.
     */
    public FTabExerciseHrmChart(View view, Context context) {
        this.mContext = context;
        mHrmMax = (TextView) view.findViewById(R.id.sport_session_hrm_max);
        mHrmAvg = (TextView) view.findViewById(R.id.sport_session_hrm_avg);
        mSportZone = (TextView) view.findViewById(R.id.sport_zone);
        mChart = (LineChart) view.findViewById(R.id.hrm_chart);
        mPD = DBProgramData.getInstance();
        intRestingHeartRate = mPD.getPersonRestingHeartRate();

        // zone limits as percentages of the heart rate reserve above the resting rate
        float hrmMaxZone1 = (220 - mPD.getPersonAge() - intRestingHeartRate);
        // With age 30 and resting rate 60 the reserve is 130, so zone0 = 65 + 60 - 1 = 124, and
        // the later lines give 137, 150, 163 and 176.
        zone0 = (int) (((50) * hrmMaxZone1) / 100 + (intRestingHeartRate) - 1);
        zone1 = (int) ((60) * hrmMaxZone1 / 100 + (intRestingHeartRate) - 1);
        zone2 = (int) ((70) * hrmMaxZone1 / 100 + (intRestingHeartRate) - 1);
        zone3 = (int) ((80) * hrmMaxZone1 / 100 + (intRestingHeartRate) - 1);
        zone4 = (int) ((90) * hrmMaxZone1 / 100 + (intRestingHeartRate) - 1);
        // The top limit has no minus one, so with the same numbers it is 190, the full 220 minus
        // age.
        zone5 = (int) ((100) * hrmMaxZone1 / 100 + (intRestingHeartRate));

    }

    /**
     * Labels come from string resources and are followed by the value and "bpm".
     */
    public void SetExerciseHrmTabData(int hrmMax, int hrmAvg) {
        mHrmMax.setText(mContext.getText(R.string.Max) + " " + String.valueOf(hrmMax) + " bpm");
        mHrmAvg.setText(mContext.getText(R.string.Avg) + " " + String.valueOf(hrmAvg) + " bpm");
    }

    /**
     * Chart path for BioExerciseData samples, which are spaced three seconds apart on the time
     * axis.
     */
    public void SetExerciseHrmChart(BioExerciseCountsData pCountData, List<BioExerciseData> pBioExerciseList, int intMaxHrm, int intMinHrm, int intAge) {
        initViewMPChart(intMaxHrm, intMinHrm);
        // With age 30 these give 162, 133 and 95 bpm.
        mHardcore = setMPChartDataLineColorLevel(intAge, 0.85);
        mAerobic = setMPChartDataLineColorLevel(intAge, 0.7);
        mFatBum = setMPChartDataLineColorLevel(intAge, 0.5);
        // Added from low to high, so index j always holds a higher threshold than index j - 1.
        mColorArray.add(mFatDefault);
        mColorArray.add(mFatBum);
        mColorArray.add(mAerobic);
        mColorArray.add(mHardcore);
        setLimitLine(mHardcore, mAerobic, mFatBum);
        mExerciseHrmList = setMPChartData(pBioExerciseList);
        mExerciseTimeList = setXAxisTime(pBioExerciseList, pCountData);
        // The chart is only filled when there are at least two points or two labels; otherwise the
        // empty no-data text stays.
        if (mExerciseHrmList.size() >= 2 || mExerciseTimeList.size() >= 2) {
            startMPChart(mExerciseHrmList, mExerciseTimeList);
        }
    }

    /**
     * Same steps for GoMore samples, which are one second apart and also update the zone counts.
     */
    public void SetExerciseHrmChart(GoMoreExerciseCountsData pCountData, List<BioGoMoreData> pBioExerciseList, int intMaxHrm, int intMinHrm, int intAge) {
        initViewMPChart(intMaxHrm, intMinHrm);
        mHardcore = setMPChartDataLineColorLevel(intAge, 0.85);
        mAerobic = setMPChartDataLineColorLevel(intAge, 0.7);
        mFatBum = setMPChartDataLineColorLevel(intAge, 0.5);
        mColorArray.add(mFatDefault);
        mColorArray.add(mFatBum);
        mColorArray.add(mAerobic);
        mColorArray.add(mHardcore);
        setLimitLine(mHardcore, mAerobic, mFatBum);
        mExerciseHrmList = setMPChartDataBioGoMoreData(pBioExerciseList);
        mExerciseTimeList = setXAxisTime(pBioExerciseList, pCountData);
        if (mExerciseHrmList.size() >= 2 || mExerciseTimeList.size() >= 2) {
            startMPChart(mExerciseHrmList, mExerciseTimeList);
        }
    }

    /**
     * The left axis spans 10 bpm below the lowest to 10 bpm above the highest rate, with 5 forced
     * labels; the right axis, legend, zoom and animation are turned off.
     */
    private void initViewMPChart(int intMaxHrm, int intMinHrm) {
        mChart.setNoDataText("");
        mChart.setScaleEnabled(false);
        mChart.getLegend().setEnabled(false);
        mChart.animateXY(0, 0);
        mChart.getXAxis().setDrawLabels(true);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // Forced count of 2 puts labels only at the two ends of the x range.
        mChart.getXAxis().setLabelCount(2, true);
        mChart.getXAxis().setDrawGridLines(true);
        mChart.getXAxis().setTextColor(Color.WHITE);
        mChart.getXAxis().setGridColor(Color.WHITE);
        mChart.getAxisLeft().setAxisMaximum((float) intMaxHrm + 10);
        mChart.getAxisLeft().setAxisMinimum((float) intMinHrm - 10);
        mChart.getAxisLeft().setDrawAxisLine(true);
        mChart.getAxisLeft().setDrawZeroLine(false);
        mChart.getAxisRight().setEnabled(false);
        mChart.getAxisLeft().setDrawLabels(true);
        mChart.getAxisLeft().setLabelCount(5, true);
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.getAxisLeft().setTextColor(Color.WHITE);
        mChart.setDrawGridBackground(false);
    }

    /**
     * Draws three gray horizontal lines, each labelled with its own bpm value.
     */
    private void setLimitLine(int intHardcore, int intAerobic, int intFatburn) {
        LimitLine llRed = new LimitLine(intHardcore, String.valueOf(intHardcore));
        llRed.setLineWidth(1f);
        llRed.setLineColor(ContextCompat.getColor(mContext, R.color.continue_hrm_chart_gray));
        llRed.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        llRed.setTextColor(ContextCompat.getColor(mContext, R.color.continue_hrm_chart_gray));
        llRed.setTextSize(10f);

        LimitLine llYellow = new LimitLine(intAerobic, String.valueOf(intAerobic));
        llYellow.setLineWidth(1f);
        llYellow.setLineColor(ContextCompat.getColor(mContext, R.color.continue_hrm_chart_gray));
        llYellow.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        llYellow.setTextColor(ContextCompat.getColor(mContext, R.color.continue_hrm_chart_gray));
        llYellow.setTextSize(10f);

        LimitLine llGreen = new LimitLine(intFatburn, String.valueOf(intFatburn));
        llGreen.setLineWidth(1f);
        llGreen.setLineColor(ContextCompat.getColor(mContext, R.color.continue_hrm_chart_gray));
        // The fat-burn label sits below its line, while the two higher labels sit above theirs.
        llGreen.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        llGreen.setTextColor(ContextCompat.getColor(mContext, R.color.continue_hrm_chart_gray));
        llGreen.setTextSize(10f);

        mChart.getAxisLeft().addLimitLine(llRed);
        mChart.getAxisLeft().addLimitLine(llYellow);
        mChart.getAxisLeft().addLimitLine(llGreen);
    }

    /**
     * Returns (220 - age) * fraction rounded half up to a whole bpm, e.g. age 30 and 0.5 gives 95.
     */
    private int setMPChartDataLineColorLevel(int intAge, double dbl) {
        BigDecimal bd = new BigDecimal((220 - intAge) * dbl);
        bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
        return bd.intValue();
    }

    /**
     * Each sample becomes a point at x = its index and y = its rate. Between two samples, a point
     * is added at each threshold that the line passes, so that no segment crosses a threshold and
     * each can take one color.
     */
    private ArrayList<Entry> setMPChartData(List<BioExerciseData> pBioExerciseList) {
        ArrayList<Entry> entries = new ArrayList<>();
        for (int x = 0; x < pBioExerciseList.size(); x++) {
            float currentHrm = Float.parseFloat(String.valueOf(pBioExerciseList.get(x).hrm));
            float currentTime = x;
            entries.add(new Entry(currentTime, Float.parseFloat(String.valueOf(pBioExerciseList.get(x).hrm))));
            // The last sample has no next one to compare with.
            if (x == pBioExerciseList.size() - 1) {
                break;
            }
            float nextHrm = Float.parseFloat(String.valueOf(pBioExerciseList.get(x + 1).hrm));
            if (currentHrm > nextHrm) {
                // When falling, the higher thresholds are reached first, so going from index 2
                // down keeps the x values in order.
                for (int j = 2; j > -1; j--) {
                    if (currentHrm > mColorArray.get(j) && nextHrm < mColorArray.get(j)) {
                        // Fraction of the step where the line meets the threshold: from 140 to 120
                        // across 133, p = 7 / 20 = 0.35, so a point at x + 0.35 with y 133.
                        float p = Math.abs((mColorArray.get(j) - currentHrm) / (nextHrm - currentHrm));
                        entries.add(new Entry(currentTime + p, Float.parseFloat(String.valueOf(mColorArray.get(j)))));
                    }
                }
            } else {
                // Rising (or flat) case walks from the lowest threshold up for the same reason; a
                // flat step never adds a point because both checks are strict.
                for (int i = 0; i < 3; i++) {
                    if (currentHrm < mColorArray.get(i) && nextHrm > mColorArray.get(i)) {
                        float p = Math.abs((mColorArray.get(i) - currentHrm) / (nextHrm - currentHrm));
                        entries.add(new Entry(currentTime + p, Float.parseFloat(String.valueOf(mColorArray.get(i)))));
                    }
                }
            }
        }
        // Colors are worked out from the finished list, including the added points.
        setMPChartLineColor(entries);
        return entries;
    }

    /**
     * Same entry building as setMPChartData, reading sportDetail.hr, and also counting each sample
     * into one zone.
     */
    private ArrayList<Entry> setMPChartDataBioGoMoreData(List<BioGoMoreData> pBioExerciseList) {
        ArrayList<Entry> entries = new ArrayList<>();

        for (int x = 0; x < pBioExerciseList.size(); x++) {
            float currentHrm = Float.parseFloat(String.valueOf(pBioExerciseList.get(x).sportDetail.hr));

            // Rates below the resting rate fall in no zone and are not counted.
            if (currentHrm >= intRestingHeartRate && currentHrm <= zone0) {
                zone0Num++;
            }
            if (currentHrm > zone0 && currentHrm <= zone1) {
                zone1Num++;
            }

            if (currentHrm > zone1 && currentHrm <= zone2) {
                zone2Num++;
            }

            if (currentHrm > zone2 && currentHrm <= zone3) {
                zone3Num++;
            }

            if (currentHrm > zone3 && currentHrm <= zone4) {
                zone4Num++;
            }

            // Anything above the zone4 limit counts as zone 5; the zone5 limit is not checked.
            if (currentHrm > zone4) {
                zone5Num++;
            }


            float currentTime = x;
            entries.add(new Entry(currentTime, Float.parseFloat(String.valueOf(pBioExerciseList.get(x).sportDetail.hr))));
            if (x == pBioExerciseList.size() - 1) {
                break;
            }
            float nextHrm = Float.parseFloat(String.valueOf(pBioExerciseList.get(x + 1).sportDetail.hr));

            if (currentHrm > nextHrm) {
                for (int j = 2; j > -1; j--) {
                    if (currentHrm > mColorArray.get(j) && nextHrm < mColorArray.get(j)) {
                        float p = Math.abs((mColorArray.get(j) - currentHrm) / (nextHrm - currentHrm));
                        entries.add(new Entry(currentTime + p, Float.parseFloat(String.valueOf(mColorArray.get(j)))));
                    }
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    if (currentHrm < mColorArray.get(i) && nextHrm > mColorArray.get(i)) {
                        float p = Math.abs((mColorArray.get(i) - currentHrm) / (nextHrm - currentHrm));
                        entries.add(new Entry(currentTime + p, Float.parseFloat(String.valueOf(mColorArray.get(i)))));
                    }
                }
            }
        }
        setMPChartLineColor(entries);

        // Shows the counts in two lines of three zones each.
        mSportZone.setVisibility(View.VISIBLE);
        mSportZone.setText("zone0: " + zone0Num + "  zone1: " + zone1Num + "  zone2: " + zone2Num + "\nzone3: " + zone3Num + "  zone4: " + zone4Num + "  zone5: " + zone5Num);

        return entries;
    }

    /**
     * For each segment, picks the color of the highest threshold that both ends meet or exceed.
     * Because crossing points sit exactly on a threshold, a segment from 140 to 133 gets orange
     * and the next one, from 133 to 120, gets yellow.
     */
    private void setMPChartLineColor(ArrayList<Entry> entries) {
        int[] color = new int[4];
        color[0] = ContextCompat.getColor(mContext, R.color.continue_hrm_chart_blue);
        color[1] = ContextCompat.getColor(mContext, R.color.continue_hrm_chart_yellow);
        color[2] = ContextCompat.getColor(mContext, R.color.continue_hrm_chart_orange);
        color[3] = ContextCompat.getColor(mContext, R.color.continue_hrm_chart_red);

        for (int i = 0; i < (entries.size() - 1); i++) {
            // Rates are cut to whole numbers before comparing, so an end point just below a
            // threshold counts as under it.
            int currentHrm = (int) entries.get(i).getY();
            int nextHrm = (int) entries.get(i + 1).getY();
            for (int j = 3; j > -1; j--) {
                if (currentHrm >= mColorArray.get(j) && nextHrm >= mColorArray.get(j)) {
                    mLineColor.add(color[j]);
                    break;
                }
            }
        }
    }

    /**
     * Builds one elapsed-time label per sample, three seconds apart. The format depends only on
     * the session length from the counts data.
     */
    private ArrayList<String> setXAxisTime(List<BioExerciseData> pBioExerciseList, BioExerciseCountsData pBioExerciseCountsData) {
        ArrayList<String> xVal = new ArrayList<>();
        Long fSportTimer = pBioExerciseCountsData.startDate.getTime();
        Long fSportTimer2 = pBioExerciseCountsData.stopDate.getTime();
        fSportTimer2 -= fSportTimer;

        SimpleDateFormat sdf = null;
        // Sessions longer than one hour get an hour field, e.g. 3725 seconds shows as 1:02:05;
        // shorter ones show mm:ss.
        if (fSportTimer2 > (1000 * 60 * 60))
            sdf = new SimpleDateFormat("H:mm:ss");
        else
            sdf = new SimpleDateFormat("mm:ss");

        // GMT keeps the elapsed milliseconds from being moved by the local time zone offset.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (int i = 0; i < pBioExerciseList.size(); i++) {
            // Sample i sits at i * 3 seconds, so i = 25 gives 75000 ms, shown as 01:15.
            fSportTimer = new Date(i * 3 * 1000).getTime();
            xVal.add(sdf.format(fSportTimer));
        }
        return xVal;
    }

    /**
     * Same as the overload above, but with one second per sample and start and end taken from
     * startTime and endTime.
     */
    private ArrayList<String> setXAxisTime(List<BioGoMoreData> pBioExerciseList, GoMoreExerciseCountsData pBioExerciseCountsData) {
        ArrayList<String> xVal = new ArrayList<>();
        Long fSportTimer = pBioExerciseCountsData.startTime.getTime();
        Long fSportTimer2 = pBioExerciseCountsData.endTime.getTime();
        fSportTimer2 -= fSportTimer;

        SimpleDateFormat sdf = null;
        if (fSportTimer2 > (1000 * 60 * 60))
            sdf = new SimpleDateFormat("H:mm:ss");
        else
            sdf = new SimpleDateFormat("mm:ss");

        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (int i = 0; i < pBioExerciseList.size(); i++) {
            fSportTimer = new Date(i * 1 * 1000).getTime();
            xVal.add(sdf.format(fSportTimer));
        }
        return xVal;
    }

    private void startMPChart(final ArrayList<Entry> datasets, final ArrayList<String> mhrmDate) {
        set = new LineDataSet(datasets, "");
        set.setLineWidth(1.0f);
        // The chart uses one color per segment from this list, in order.
        set.setColors(mLineColor);
        set.setDrawValues(false);
        set.setDrawCircles(false);
        set.setDrawCircleHole(false);
        set.setHighlightEnabled(false);

        LineData lineData = new LineData(set);

        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Casting to int turns the fractional x of a crossing point into the index of the
                // sample before it. The label list has one label per sample, so the largest x, the
                // last sample's index, is still in range.
                return mhrmDate.get((int) value);
            }
        };

        XAxis xAxis = mChart.getXAxis();
        // A step of 0.5 lets the axis stop between samples, where crossing points can sit.
        xAxis.setGranularity(0.5f);
        xAxis.setValueFormatter(formatter);
        mChart.setData(lineData);
        mChart.getDescription().setEnabled(false);
    }


}
