/*
 * The constructor seeds the fields with the current date and time, and the setters may replace
 * them before showing. onCreateView copies the fields into the pickers. From then on the getters
 * read the pickers, not the fields, so they return the user's choice and work only after the view
 * exists.
 */
package com.ralneza.bodysensor.dialogfragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ralneza.bodysensor.R;

import java.util.Calendar;

/**
 * Picks a time, and a date too unless showDatePicker(false). The values start at now, or at those
 * given to setDate (month from 0) and setTime; the positive handler reads them with getCurrent*.
 */
public class DlgTimePicker extends DlgMessageYN {
    private boolean mShowDatePicker = true;
    /**
     * Starting values only. The month counts from 0 as in Calendar and DatePicker, so January is
     * 0.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    public DlgTimePicker() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is already 0-based, which matches what DatePicker.init expects.
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        setTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    public void showDatePicker(boolean show) {
        mShowDatePicker = show;
    }

    public DlgTimePicker setDate(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
        return this;
    }

    public DlgTimePicker setTime(int hour, int minute) {
        mHour = hour;
        mMinute = minute;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_time_picker, container);
        mDatePicker = (DatePicker) view.findViewById(R.id.date_picker);
        // No change listener; the positive handler reads the values through the getters instead.
        mDatePicker.init(mYear, mMonth, mDay, null);
        // The date picker is hidden, not removed, so the date getters still return the start date
        // when it is hidden.
        mDatePicker.setVisibility(mShowDatePicker ? View.VISIBLE : View.GONE);
        mTimePicker = (TimePicker) view.findViewById(R.id.time_picker);
        // The hour is 0 to 23, as taken from HOUR_OF_DAY.
        mTimePicker.setCurrentHour(mHour);
        mTimePicker.setCurrentMinute(mMinute);
        setupButtons(view);
        return view;
    }

    public int getCurrentYear() {
        return mDatePicker.getYear();
    }

    public int getCurrentMonth() {
        return mDatePicker.getMonth();
    }

    public int getCurrentDay() {
        return mDatePicker.getDayOfMonth();
    }

    public int getCurrentHour() {
        return mTimePicker.getCurrentHour();
    }

    public int getCurrentMinute() {
        return mTimePicker.getCurrentMinute();
    }

    @Override
    public String getDialogTag() {
        return "dlg_time_picker";
    }
}
