/*
 * Shows one day's sleep as a time range, duration, score and wake count, with delete, edit and add
 * actions that hand off to FTabTrend and a DFLogSleepEntry dialog. The score, the log and the log
 * count arrive through setters, and each setter calls updateView; onResume redraws again.
 * updateView returns early until onCreateView has bound the views, so values set earlier are kept
 * and shown at resume. The computed hours, minutes and score string are stored in fields for
 * getShareString, and detaching releases the chart view's resources.
 */
package com.ralneza.bodysensor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.SleepLogData;
import com.ralneza.bodysensor.data.SleepScore;
import com.ralneza.bodysensor.data.TrendType;
import com.ralneza.bodysensor.dialogfragment.DFLogSleepEntry;
import com.ralneza.bodysensor.ui.ViewTrendChart;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilLocale;

import timber.log.Timber;

public class FTrendSD extends Fragment {
    private FTabTrend            mFTrend;

    private ViewTrendChart        mViewTrendChart;
    private SleepScore            mScore;
    private SleepLogData        mLog;
    /**
     * Number of sleep logs for the day; the delete button shows only when this is above one.
     */
    private int                    mSleepLogSize = 0;
    private ImageButton            mBtnDelete;
    private TextView            mTextViewEdit;

    private TextView            mTextRange;
    private TextView            mTextDurationH;
    private TextView            mTextDurationM;
    private TextView            mTextEfficiency;
    private TextView            mTextAwake;

    /**
     * Hours, minutes and score string from the last display; getShareString formats these, so
     * before any update it shares 0, 0 and an empty score.
     */
    private int                    mDurationH = 0;
    private int                    mDurationM = 0;
    private String                mStrScore = "";

    private View mViewAddSleepEntry;

    ////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trend_s_d, container, false);

        mViewTrendChart = (ViewTrendChart)view.findViewById(R.id.chart_trend_sd);

        mBtnDelete = (ImageButton)view.findViewById(R.id.imgbtn_trend_sd_delete);
        mTextViewEdit = (TextView)view.findViewById(R.id.textbtn_trend_sd_edit);
        mTextRange = (TextView)view.findViewById(R.id.text_trend_sd_range);
        mTextDurationH = (TextView)view.findViewById(R.id.text_trend_sd_duration_h);
        mTextDurationM = (TextView)view.findViewById(R.id.text_trend_sd_duration_m);
        mTextEfficiency = (TextView)view.findViewById(R.id.text_trend_sd_efficiency);
        mTextAwake = (TextView)view.findViewById(R.id.text_trend_sd_awake);
        mViewAddSleepEntry = view.findViewById(R.id.view_add_sleep_entry);

        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is delegated to the trend tab and is skipped when no tab is set.
                if (mFTrend != null) {
                    mFTrend.removeSDYesNo();
                }
            }
        });

        mTextViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit dialog is given the current log; the add handler below builds the same
                // dialog without one.
                DFLogSleepEntry dfLogSleepEntry = new DFLogSleepEntry();
                dfLogSleepEntry.setFTabTrend(mFTrend);
                dfLogSleepEntry.setSleepLog( mLog );
                dfLogSleepEntry.showHelper(getActivity());
            }
        });

        mViewAddSleepEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DFLogSleepEntry dfLogSleepEntry = new DFLogSleepEntry();
                dfLogSleepEntry.setFTabTrend(mFTrend);
                dfLogSleepEntry.showHelper(getActivity());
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
    public void releaseResource()
    {
        Timber.d(this.getClass().getSimpleName() + " > releaseResource() ");
        if ( mViewTrendChart != null )
            mViewTrendChart.releaseResource();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    public void setSleepScore(SleepScore score) {
        mScore = score;

        updateView();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    public void setSleepLog(SleepLogData log) {
        mLog = log;

        updateView();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    public void setSleepLogSize(int sleepLogSize) {
        mSleepLogSize = sleepLogSize;

        updateView();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    void updateView()
    {
        // The efficiency label stands in for all bound views: null means onCreateView has not run
        // yet.
        if ( mTextEfficiency == null ) return;

        // Adding an entry is enabled from the trend tab's personHasEC result, so mFTrend must be
        // set before the view is created and updated.
        mViewAddSleepEntry.setEnabled(mFTrend.personHasEC());

        String weekHMa = "";
        String range = "";
        String startTime = "";
        String stopTime = "";
        double score = 0;
        int awake = 0;
        double duration = 0;
        // The log supplies the first range text; a score, when present, replaces it with its own
        // start and stop times.
        if ( mLog != null ) {
            weekHMa = UtilLocale.calToString(mLog.mStartTime, UtilLocale.DateFmt.WeekHMa) + " - "
                    + UtilLocale.calToString(mLog.mStopTime, UtilLocale.DateFmt.WeekHMa);

            range = weekHMa;
        }
        if ( mScore != null ) {
            startTime = UtilLocale.calToString(mScore.mStartTime, UtilLocale.DateFmt.WeekHMa);
            stopTime = UtilLocale.calToString(mScore.mStopTime, UtilLocale.DateFmt.WeekHMa);
            range = startTime + " - " + stopTime;

            // The same start and stop are then formatted as HMa for the chart's duration hint;
            // without a score they stay empty.
            startTime = UtilLocale.calToString(mScore.mStartTime, UtilLocale.DateFmt.HMa);
            stopTime = UtilLocale.calToString(mScore.mStopTime, UtilLocale.DateFmt.HMa);
            duration = mScore.mDiffMinute;
            score = mScore.mSleepScore;
            awake = mScore.mTimesWoke;

            mViewTrendChart.drawTimeHint(mScore.mStartTime.getUnixTime(), mScore.mStopTime.getUnixTime());
        }

        if(mSleepLogSize >1){
            mBtnDelete.setVisibility(View.VISIBLE);
        } else {
            mBtnDelete.setVisibility(View.INVISIBLE);
        }
        // Edit is offered only when a log exists, matching the log passed to the edit dialog.
        if(mLog == null){
            mTextViewEdit.setVisibility(View.INVISIBLE);
        } else {
            mTextViewEdit.setVisibility(View.VISIBLE);
        }
        mTextRange.setText(range);

        // Duration is in minutes and is split into hours and remainder; for example, 455 minutes
        // gives 7 h 35 m.
        int totalM = UtilCVT.doubleToInt(duration);
        mDurationH = totalM / 60;
        mDurationM = totalM % 60;

        mStrScore = Integer.toString(UtilCVT.doubleToInt(score));

        mTextDurationH.setText(Integer.toString(mDurationH));
        mTextDurationM.setText(Integer.toString(mDurationM));
        mTextEfficiency.setText(mStrScore);
        // Integer.toString treats a radix below 2 as 10, so the wake count prints in decimal.
        mTextAwake.setText(Integer.toString(awake, 1));

        mViewTrendChart.setDailySleepDuration(startTime, stopTime);
        // The chart receives the score, even when it is null, after the duration text is set.
        mViewTrendChart.setSleepScore(mScore);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    public void setFTrend(FTabTrend fTrend) {
        mFTrend = fTrend;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    public String getShareString(TrendType trendType) {
        // A type other than Sleep is only logged; the day's share text is built regardless from
        // the stored duration and score.
        if (trendType != TrendType.Sleep)
        {
            Timber.e("getShareString, the input, mode, is not expected");
        }

        return String.format(
            getString(R.string.fsShareDay),
            mDurationH,
            mDurationM,
            mStrScore
        );
    }
}
