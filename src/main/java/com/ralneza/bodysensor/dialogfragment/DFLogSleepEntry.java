/*
 * mStartTime and mStopTime are working copies that the view shows and the pickers change in place.
 * checkData requires the start to be before the stop; saveData then removes the edited session,
 * saves the new times under the target MAC and notifies the trend tab. The start time is passed
 * both as the session's day and as its start.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.SleepLogData;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgTimePicker;
import com.ralneza.bodysensor.fragment.FTabTrend;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilLocale;

/**
 * Adds a sleep session by hand, or edits the one given to setSleepLog: its bedtime and wake-up
 * time, each picked with DlgTimePicker. A new entry starts at the profile's sleep times, last night
 * to this morning. OK saves it to the target device's sleep log, where, as for a synced session,
 * it belongs to the day it starts, and tells FTabTrend.
 */
public class DFLogSleepEntry extends DFBaseFromRight implements View.OnClickListener {
    /**
     * May be null, in which case saving notifies no tab.
     */
    private FTabTrend mFTabTrend;
    private SleepLogData mSleepLog;
    private UtilCalendar mStartTime;
    private UtilCalendar mStopTime;
    private TextView mTextStartTime;
    private TextView mTextWakeTime;

    public void setFTabTrend(FTabTrend fTabTrend) {
        mFTabTrend = fTabTrend;
    }

    /**
     * null, or never called, adds a new session.
     */
    public void setSleepLog(SleepLogData sleepLog) {
        mSleepLog = sleepLog;
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup g, Bundle b) {
        View v = i.inflate(R.layout.df_log_sleep_entry, g);
        setupTitleText(v, R.string.log_sleep_entry_title);
        setupButtons(v);

        if (mSleepLog != null) {
            // Clones keep picker edits off mSleepLog, so Cancel leaves the original untouched.
            mStartTime = (UtilCalendar) mSleepLog.mStartTime.clone();
            mStopTime = (UtilCalendar) mSleepLog.mStopTime.clone();
        } else {
            DBProgramData pd = DBProgramData.getInstance();
            // Both times are built as minute offsets from the first second of today.
            mStopTime = new UtilCalendar(null).getFirstSecondBDay();
            mStartTime = (UtilCalendar) mStopTime.clone();
            mStopTime.add(UtilCalendar.MINUTE, pd.getPersonSMEnd());
            mStartTime.add(UtilCalendar.MINUTE, pd.getPersonSMBegin());
            // Example: begin 1380 (23:00) and end 420 (07:00) give a start of 23:00 today, not
            // before 07:00, so it moves to 23:00 yesterday; begin 60 stays at 01:00 today. Equal
            // begin and end also move the start back a day.
            if (!mStartTime.before(mStopTime)) {
                mStartTime.add(UtilCalendar.DAY_OF_MONTH, -1);
            }
        }

        mTextStartTime = (TextView) v.findViewById(R.id.text_sleep_start_time);
        mTextWakeTime = (TextView) v.findViewById(R.id.text_sleep_wake_time);
        mTextStartTime.setOnClickListener(this);
        mTextWakeTime.setOnClickListener(this);
        updateView();
        return v;
    }

    private void updateView() {
        mTextStartTime.setText(UtilLocale.calToString(mStartTime, UtilLocale.DateFmt.YMDHMa));
        mTextWakeTime.setText(UtilLocale.calToString(mStopTime, UtilLocale.DateFmt.YMDHMa));
    }

    @Override
    public void onClick(View v) {
        // time is the field's own calendar, so the picker's handler changes mStartTime or
        // mStopTime directly.
        final UtilCalendar time = v == mTextStartTime ? mStartTime : mStopTime;
        final DlgTimePicker dlg = new DlgTimePicker();
        dlg.setDate(time.get(UtilCalendar.YEAR), time.get(UtilCalendar.MONTH), time.get(UtilCalendar.DAY_OF_MONTH))
                .setTime(time.get(UtilCalendar.HOUR_OF_DAY), time.get(UtilCalendar.MINUTE))
                .setPositiveButton(null, new DlgTimePicker.btnHandler() {
                    @Override
                    public boolean onBtnHandler() {
                        // Seconds are set to 0 along with the picked date and time.
                        time.set(dlg.getCurrentYear(), dlg.getCurrentMonth(), dlg.getCurrentDay(),
                                dlg.getCurrentHour(), dlg.getCurrentMinute(), 0);
                        updateView();
                        return true;
                    }
                });
        dlg.showHelper(getActivity());
    }

    @Override
    public boolean checkData() {
        // Equal times are rejected too, and DFBase then skips saveData and keeps the dialog open.
        if (!mStartTime.before(mStopTime)) {
            WarningUtil.showDFMessageOK(getActivity(), 0, R.string.log_sleep_entry_error_wake_before_bed);
            return false;
        }
        return true;
    }

    @Override
    public void saveData() {
        DBProgramData pd = DBProgramData.getInstance();
        String mac = pd.getTargetDeviceMac();
        if (mSleepLog != null) {
            // a session is known by its start, so the edited one goes before the new times are saved
            int size = pd.querySleepLogSize(mSleepLog.mDate, mac);
            // Matches by _Id within that day's list; if none matches, nothing is deleted and the
            // new session is still saved.
            for (int index = 0; index < size; index++) {
                if (pd.querySleepLog(mSleepLog.mDate, index, mac)._Id == mSleepLog._Id) {
                    pd.deleteSleepLog(mSleepLog.mDate, index, mac);
                    break;
                }
            }
        }
        // The stop time may fall on the next day; only the start decides which day the session is
        // filed under.
        pd.saveSleepLog(mac, mStartTime.getTime(), mStartTime.getTime(), mStopTime.getTime());

        if (mFTabTrend != null) {
            // A null mSleepLog means the session was added rather than edited.
            if (mSleepLog == null) {
                mFTabTrend.onSleepLogAdded();
            } else {
                mFTabTrend.onSleepLogUpdated();
            }
        }
    }

    @Override
    public String getDialogTag() {
        return "df_log_sleep_entry";
    }
}
