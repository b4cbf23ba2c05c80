/*
 * Shows weekly, monthly or yearly sleep figures (duration, efficiency and wake count) over a
 * chart, and swipes on the chart step the date through FTabTrend. setTrendPeriod only stores the
 * period, while setDSleepData stores the records and calendar and then calls updateView, which
 * onResume also calls. Each update builds a fresh chart adapter for the period, loads the records,
 * reads the adapter's SleepQuality and divides it by the record count before filling the labels.
 * The daily period is not drawn here, and getShareString formats the values from the last update
 * with the adapter's own format string.
 */
package com.ralneza.bodysensor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DSleepData;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.TrendType;
import com.ralneza.bodysensor.data.sleep.SleepChartAdapter;
import com.ralneza.bodysensor.data.sleep.SleepMonthlyChart;
import com.ralneza.bodysensor.data.sleep.SleepWeeklyChart;
import com.ralneza.bodysensor.data.sleep.SleepYearlyChart;
import com.ralneza.bodysensor.ui.OnSwipeTouchListener;
import com.ralneza.bodysensor.ui.ViewTrendChart;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilCalendar;

import java.util.List;

import timber.log.Timber;

public class FTrendSNonD extends Fragment {

    private TextView mTextDurationH;
    private TextView mTextDurationM;
    private TextView mTextEfficiency;
    private TextView mTextAwake;

    /**
     * Values from the last update, reused by getShareString; they stay 0, 0 and empty if no
     * non-daily update has run.
     */
    private int mDurationH = 0;
    private int mDurationM = 0;
    private String mStrScore = "";

    /**
     * Defaults to Daily, which makes updateView do nothing until a weekly, monthly or yearly
     * period is set.
     */
    private TrendPeriod mTrendPeriod = TrendPeriod.Daily;
    /**
     * Built in updateView; getShareString needs a non-daily update to have run first, because this
     * field is null before that.
     */
    private SleepChartAdapter mSleepChart;
    private ViewTrendChart mViewTrendChart;
    private FTabTrend mFTrend;

    private List<DSleepData> mDSleepDatas;
    private UtilCalendar mCalUTCDate;

    ////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trend_s_nond, container, false);

        mViewTrendChart = (ViewTrendChart) view.findViewById(R.id.chart_trend_snond);

        mTextDurationH = (TextView) view.findViewById(R.id.text_trend_snond_duration_h);
        mTextDurationM = (TextView) view.findViewById(R.id.text_trend_snond_duration_m);
        mTextEfficiency = (TextView) view.findViewById(R.id.text_trend_snond_efficiency);
        mTextAwake = (TextView) view.findViewById(R.id.text_trend_snond_awake);

        // Swipes are handled by the chart view itself: a right swipe moves the date by -1 and a
        // left swipe by +1, and only when a trend tab is set.
        mViewTrendChart.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeRight() {
                if (mFTrend != null) {
                    mFTrend.adjustDate(-1);
                }
            }

            public void onSwipeLeft() {
                if (mFTrend != null) {
                    mFTrend.adjustDate(1);
                }
            }
        });

        return view;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onDetach() {
        releaseResource();

        super.onDetach();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    public void releaseResource() {
        Timber.d(this.getClass().getSimpleName() + " > releaseResource() ");
        if (mViewTrendChart != null)
            mViewTrendChart.releaseResource();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    public void setTrendPeriod(TrendPeriod trendPeriod) {
        mTrendPeriod = trendPeriod;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    public void setDSleepData(List<DSleepData> dSleepDatas, UtilCalendar calendar) {
        mDSleepDatas = dSleepDatas;
        mCalUTCDate = calendar;

        updateView();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    void updateView() {
        if (mTextEfficiency == null) return;
        // Both early exits leave the labels as they were: either the views are not yet bound or
        // the period is daily.
        if (mTrendPeriod == TrendPeriod.Daily) return;

        // A new adapter is built on each update, so a changed period or calendar takes effect.
        mSleepChart = getSleepChart();

        if (mSleepChart == null) {
            Timber.e("unexpected ViewChart mode");
            return;
        }

        mSleepChart.updateSleepChartData(mDSleepDatas);
        SleepChartAdapter.SleepQuality sleepQuality = mSleepChart.getSleepQuality();
        // Division by the number of records is skipped for a null or empty list, so divide is
        // never called with zero.
        int days = (mDSleepDatas != null) ? mDSleepDatas.size() : 0;
        if (days != 0) {
            sleepQuality.divide(mDSleepDatas.size());
        }

        // The duration is converted to whole minutes and split into hours and remainder; for
        // example, 430 gives 7 h 10 m.
        int totalM = UtilCVT.doubleToInt(sleepQuality.getDuration());
        mDurationH = totalM / 60;
        mDurationM = totalM % 60;
        mStrScore = Integer.toString(UtilCVT.doubleToInt(sleepQuality.getEfficiency()));

        mTextDurationH.setText(Integer.toString(mDurationH));
        mTextDurationM.setText(Integer.toString(mDurationM));
        mTextEfficiency.setText(mStrScore);
        mTextAwake.setText(Integer.toString(UtilCVT.doubleToInt(sleepQuality.getAwake())));
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    public void setFTrend(FTabTrend fTrend) {
        mFTrend = fTrend;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    public String getShareString(TrendType trendType) {
        if (trendType != TrendType.Sleep) {
            Timber.e("getShareString, the input, mode, is not expected");
        }

        // Uses the period adapter's format string with the same hours, minutes and score shown on
        // screen.
        return String.format(mSleepChart.getStringFormat(), mDurationH, mDurationM, mStrScore);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    private SleepChartAdapter getSleepChart() {

        SleepChartAdapter sleepChart = null;

        // Only these three periods have a sleep chart; Daily and any other value fall to default
        // and return null, which updateView logs and stops on.
        switch (mTrendPeriod) {
            case Weekly:
                sleepChart = new SleepWeeklyChart(getActivity(), mViewTrendChart, mCalUTCDate);
                break;
            case Monthly:
                sleepChart = new SleepMonthlyChart(getActivity(), mViewTrendChart, mCalUTCDate);
                break;
            case Yearly:
                sleepChart = new SleepYearlyChart(getActivity(), mViewTrendChart, mCalUTCDate);
                break;
            default:
                break;
        }

        return sleepChart;
    }
}
