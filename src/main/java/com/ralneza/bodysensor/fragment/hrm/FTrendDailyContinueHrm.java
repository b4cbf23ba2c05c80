/*
 * Fragment for one day of continuous heart-rate trends: it shows min, average and max heart rate,
 * counts for three age-based zones, and a chart of 10-minute heart-rate samples. The chart can
 * also overlay hourly step totals. setDailyHeartRateTrendRecordsByDate queries DBProgramData for
 * the summary, the zones and both record lists and stores them in fields; updateView then pushes
 * those fields into the text views and ViewContinueHeartRateChart. onCreateView must run first
 * because it assigns mPD, which every loading method uses, and updateView draws whatever the
 * fields hold at that moment. Two test methods replace stored heart-rate or step records with
 * random data.
 */
package com.ralneza.bodysensor.fragment.hrm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.MinutesStepData;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.heart.HeartRateData;
import com.ralneza.bodysensor.dialogfragment.DFHeartRateZone;
import com.ralneza.bodysensor.fragment.FTrendHrm;
import com.ralneza.bodysensor.ui.ViewContinueHeartRateChart;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import timber.log.Timber;

public class FTrendDailyContinueHrm extends FTrendHrm {


    /**
     * Bounds passed to the chart. The upper one also serves as the 220 in the 220-minus-age
     * maximum and as the top bound of the red zone count.
     */
    private static final int HEART_RATE_LOWER_LIMIT = 60;
    private static final int HEART_RATE_UPPER_LIMIT = 220;
    private static final int HOUR_OF_DAY = 24;    // (00:00 ~ 24:00)
    /**
     * 144 = 24 hours * 6 ten-minute slots; it is used as the initial capacity of the heart-rate
     * list.
     */
    private static final int DATA_COUNTS = 144;   // with interval 10 minutes
    private static final int RECORD_INTERVAL = 10;    // 10 minutes of interval to record heart rate
    /**
     * Fractions of the age-based maximum heart rate that set the lower bound of each zone.
     */
    private static final double ZONE_RED_LIMIT_PERCENT = 0.85;
    private static final double ZONE_ORANGE_LIMIT_PERCENT = 0.70;
    private static final double ZONE_YELLOW_LIMIT_PERCENT = 0.50;

    private TextView mTextHeartMin;
    private TextView mTextHeartAvg;
    private TextView mTextHeartMax;
    private TextView mTextZoneRed;
    private TextView mTextZoneOrange;
    private TextView mTextZoneYellow;

    private ViewContinueHeartRateChart mViewTrendChart;

    private View mTextViewInfo;
    private TextView mBtnViewWithStep;
    private View mViewViewWithStep;

    private List<HeartRateData> mHeartRateRecords;
    private List<MinutesStepData> mMinuteStepRecords;

    /**
     * Results of queryCountsWithCondition for each zone, displayed through
     * UtilTime.humanTimeFormat.
     */
    private int zoneRedTime;
    private int zoneOrangeTime;
    private int zoneYellowTime;

    /**
     * Zone lower bounds as heart-rate values, recomputed from the person's age on every load.
     */
    private int zoneRedVal;
    private int zoneOrangeVal;
    private int zoneYellowVal;

    /**
     * True when the chart should overlay step data. The step button toggles it, and each
     * onCreateView resets it to false.
     */
    private boolean isViewWithStep;
    /**
     * Largest hourly step sum from the last load; it is passed to the chart together with the step
     * list.
     */
    private int mStepMax;

    private DBProgramData mPD;

    /**
     * Inflates the layout, binds views and wires the step toggle. mPD is also set here, so loading
     * methods called before this would find it null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_trend_heart_daily_continue, container, false);

        mViewTrendChart = (ViewContinueHeartRateChart) view.findViewById(R.id.chart_heart_rate);

        mTextHeartMin = (TextView) view.findViewById(R.id.text_heart_min);
        mTextHeartAvg = (TextView) view.findViewById(R.id.text_heart_avg);
        mTextHeartMax = (TextView) view.findViewById(R.id.text_heart_max);

        mTextZoneRed = (TextView) view.findViewById(R.id.text_zone_red);
        mTextZoneOrange = (TextView) view.findViewById(R.id.text_zone_orange);
        mTextZoneYellow = (TextView) view.findViewById(R.id.text_zone_yellow);

        mTextViewInfo = view.findViewById(R.id.text_info);

        isViewWithStep = false;
        mBtnViewWithStep = (TextView) view.findViewById(R.id.btn_view_with_step);
        mViewViewWithStep = view.findViewById(R.id.view_with_step);
        mViewViewWithStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View vClicked) {
                // Each tap flips the mode, swaps the button text to the opposite action and
                // redraws everything.
                isViewWithStep = !isViewWithStep;

                if (isViewWithStep) {
                    mBtnViewWithStep.setText(R.string.continue_hrm_view_without_steps);
                } else {
                    mBtnViewWithStep.setText(R.string.continue_hrm_view_with_steps);
                }

                // Change the view mode
                updateView();
            }
        });

        mPD = DBProgramData.getInstance();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws from the stored fields each time the fragment resumes.
        updateView();
    }

    @Override
    public void onDetach() {
        // Releases chart resources before the fragment detaches from its activity.
        releaseResource();
        super.onDetach();
    }

    public void releaseResource() {
        Timber.d("%s > releaseResource()", getClass().getSimpleName());

        if (mViewTrendChart != null) {
            mViewTrendChart.releaseResource();
        }
    }

    /**
     * The four steps do not depend on each other; each reads only fields set by the loading
     * methods.
     */
    public void updateView() {
        updateSummary();
        updateChart();
        updateZoneSummary();
        updateInfoButton();
    }

    private void updateSummary() {
        mTextHeartMin.setText(String.valueOf(mHeartRateMin));
        mTextHeartAvg.setText(String.valueOf(mHeartRateAvg));
        mTextHeartMax.setText(String.valueOf(mHeartRateMax));
    }

    private void updateChart() {
        // In without-step mode the chart gets null and 0 as its step data; the heart-rate data is
        // set afterwards in both modes.
        if (isViewWithStep) {
            // With Step
            mViewTrendChart.setStepData(mMinuteStepRecords, mStepMax);
        } else {
            // Without Step
            mViewTrendChart.setStepData(null, 0);
        }

        mViewTrendChart.setChartData(TrendPeriod.Daily, mHeartRateRecords, HEART_RATE_UPPER_LIMIT, HEART_RATE_LOWER_LIMIT);
    }

    private void updateZoneSummary() {
        mTextZoneRed.setText(UtilTime.humanTimeFormat(zoneRedTime));
        mTextZoneOrange.setText(UtilTime.humanTimeFormat(zoneOrangeTime));
        mTextZoneYellow.setText(UtilTime.humanTimeFormat(zoneYellowTime));
    }

    /**
     * Each updateView installs a fresh listener that replaces the previous one and opens the
     * heart-rate zone dialog.
     */
    private void updateInfoButton() {
        //set the hrm zone
        mTextViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DFHeartRateZone dialog = new DFHeartRateZone();
                dialog.showHelper(getActivity());


            }
        });
    }

    // Load data and calculate summary
    public void setDailyHeartRateTrendRecordsByDate(UtilCalendar uc) {
        // Both ends are clones, so the caller's calendar is left unchanged.
        UtilCalendar ucFrom = (UtilCalendar) uc.clone();
        UtilCalendar ucTo = (UtilCalendar) uc.clone();

        // Set to 23:59:59 for asking DB for summary
        ucTo.add(Calendar.DATE, 1);
        // When uc is at 00:00, going to the next day and back one second gives 23:59:59, an
        // inclusive end for the summary queries.
        ucTo.add(Calendar.SECOND, -1);

            /* Start - Calculate for summary info */
        calHeartRateSummary(ucFrom.getTime(), ucTo.getTime());
        // The zone counts use the same inclusive range. Afterwards ucTo moves forward one second
        // so the record loops below can use it as an exclusive end.
        calZoneSummary(ucFrom.getTime(), ucTo.getTime());
            /* End - Calculate for summary info */

        // Prepare for fetching records
        ucTo.add(Calendar.SECOND, 1);

            /* Start - Load HeartRate Data */
        loadHeartRateData((UtilCalendar) ucFrom.clone(), ucTo);
            /* End - Load HeartRate Data */

            /* Start - Load Step Data */
        loadMinuteStepData((UtilCalendar) ucFrom.clone(), ucTo);
            /* End - Load Step Data */
    }

    // Note: caller should set ucFrom and ucTo ahead of time.
    private void loadHeartRateData(UtilCalendar ucFrom, UtilCalendar ucTo) {
        // Init records
        mHeartRateRecords = new ArrayList<>(DATA_COUNTS);

        // 10-mins interval data
        UtilCalendar ucNext = (UtilCalendar) ucFrom.clone();
        // Each query window trails its slot: slot uc covers the 10 minutes ending at uc, so the
        // first slot reads the 10 minutes before ucFrom. Over a full day the loop runs uc from
        // 00:00 to 23:50, adding 144 entries.
        ucNext.add(Calendar.MINUTE, -  RECORD_INTERVAL);    // 10 mins before
        for (UtilCalendar uc = (UtilCalendar) ucFrom.clone();
             uc.before(ucTo);) {

            HeartRateData hrd = mPD.queryLastHeartRateBetweenDate(mPD.getTargetDeviceMac(), ucNext.getTime(), uc.getTime());
            // Results are added without filtering, so list index i always matches the slot at i *
            // 10 minutes from ucFrom.
            mHeartRateRecords.add(hrd);

            uc.add(Calendar.MINUTE, RECORD_INTERVAL);         // +10 mins
            ucNext.add(Calendar.MINUTE, RECORD_INTERVAL);     // +10 mins
        }
    }

    // Note: caller should set ucFrom and ucTo ahead of time.
    private void loadMinuteStepData(UtilCalendar ucFrom, UtilCalendar ucTo) {
        // Init records
        mMinuteStepRecords = new ArrayList<>(HOUR_OF_DAY);
        // The max restarts at 0, so an empty day or all-zero hours leave it at 0.
        mStepMax = 0;

        UtilCalendar ucNext = (UtilCalendar) ucFrom.clone();
        // Hourly windows start at 00:00 ... 23:00, giving 24 entries, the first starting at
        // ucFrom.
        ucNext.add(Calendar.HOUR, 1);      // 1 hr after
        ucNext.add(Calendar.SECOND, -1);   // both ends are included, so stop before the next hour
        for (UtilCalendar uc = (UtilCalendar) ucFrom.clone();
             uc.before(ucTo);) {

            MinutesStepData msd =
                    mPD.querySumMinutesStep(mPD.getTargetDeviceMac(), uc.getTime(), ucNext.getTime());

            mMinuteStepRecords.add(msd);

            // Check if it should be the step max
            if (msd.step > mStepMax) {
                mStepMax = msd.step;
            }

            // Both window ends move by one hour together, keeping each window one hour minus one
            // second long.
            uc.add(Calendar.HOUR, 1);
            ucNext.add(Calendar.HOUR, 1);
        }
    }

    /**
     * Reads max, min and average over the inclusive day range into fields inherited from
     * FTrendHrm, which updateSummary prints.
     */
    private void calHeartRateSummary(Date dStart, Date dStop) {
        HeartRateData maxHRD = mPD.queryMaxHeartRate(mPD.getTargetDeviceMac(), dStart, dStop);
        HeartRateData minHRD = mPD.queryMinHeartRate(mPD.getTargetDeviceMac(), dStart, dStop);
        HeartRateData avgHRD = mPD.queryAvgHeartRate(mPD.getTargetDeviceMac(), dStart, dStop);

        mHeartRateMax = maxHRD.getHeartRate();
        mHeartRateMin = minHRD.getHeartRate();
        mHeartRateAvg = avgHRD.getHeartRate();
    }

    private void calZoneSummary(Date dStart, Date dStop) {
        // Age-based maximum: for age 30 it is 190, which gives red 161 (161.5 truncated), orange
        // 133 and yellow 95.
        double maxHR = HEART_RATE_UPPER_LIMIT - mPD.getPersonYearOld();

        zoneRedVal = (int) (maxHR * ZONE_RED_LIMIT_PERCENT);
        zoneOrangeVal = (int) (maxHR * ZONE_ORANGE_LIMIT_PERCENT);
        zoneYellowVal = (int) (maxHR * ZONE_YELLOW_LIMIT_PERCENT);

        // Each zone is counted between a pair of bounds, working downward: red from 220 to the red
        // value, orange from red to orange, and yellow from orange to yellow.
        zoneRedTime = mPD.queryCountsWithCondition(mPD.getTargetDeviceMac(), dStart, dStop, HEART_RATE_UPPER_LIMIT, zoneRedVal);
        zoneOrangeTime = mPD.queryCountsWithCondition(mPD.getTargetDeviceMac(), dStart, dStop, zoneRedVal, zoneOrangeVal);
        zoneYellowTime = mPD.queryCountsWithCondition(mPD.getTargetDeviceMac(), dStart, dStop, zoneOrangeVal, zoneYellowVal);

    }

    // For dummy data test
    public void genTestHeartRateRecords(UtilCalendar uc) {
        // Clears the target device's heart-rate records through deleteHeartRateRecords. It then
        // writes a batch of 20 random values at each 20-minute step from getFirstSecondBDay up to
        // getLastSecondBDay.
        UtilCalendar ucFrom = uc.getFirstSecondBDay();
        UtilCalendar ucTo = uc.getLastSecondBDay();

        // Clean up data first
        mPD.deleteHeartRateRecords(mPD.getTargetDeviceMac());

        Random rnd = new Random();
        int[] heartRateArray = new int[20];

        while (ucFrom.before(ucTo)) {
            // Clone to avoid data linkage.
            Calendar cTmp = (Calendar) ucFrom.clone();

            // 1 records every minute, 20 mins in total.
            for (int i = 0; i < heartRateArray.length; i++) {
                // nextInt gives 0 to 219, and draws below 60 are stored as 0, so about 60 of every
                // 220 draws become 0.
                if ((heartRateArray[i] = rnd.nextInt(HEART_RATE_UPPER_LIMIT)) < HEART_RATE_LOWER_LIMIT) {
                    heartRateArray[i] = 0;
                }
            }

            // Store to db
            mPD.saveHeartRates(mPD.getTargetDeviceMac(), cTmp.getTime(), heartRateArray);

            // 20 mins later...
            ucFrom.add(Calendar.MINUTE, 20);
        }
    }

    // For dummy data test
    public void getTestMinuteStepRecords(UtilCalendar uc) {
        // Same pattern for steps: it clears the target device's minute-step records and writes 20
        // random counts from 0 to 499 at each 20-minute step across the day.
        UtilCalendar ucFrom = uc.getFirstSecondBDay();
        UtilCalendar ucTo = uc.getLastSecondBDay();

        // Clean up data first
        mPD.deleteMinutesStepRecords(mPD.getTargetDeviceMac());

        Random rnd = new Random();
        int[] stepsArray = new int[20];

        while (ucFrom.before(ucTo)) {
            // Clone to avoid data linkage.
            Calendar cTmp = (Calendar) ucFrom.clone();

            // 1 records every minute, 20 mins in total.
            for (int i = 0; i < stepsArray.length; i++) {
                stepsArray[i] = rnd.nextInt(500);
            }

            // Store to db
            mPD.saveMinutesSteps(mPD.getTargetDeviceMac(), cTmp.getTime(), stepsArray);

            // 20 mins later...
            ucFrom.add(Calendar.MINUTE, 20);
        }
    }

}
