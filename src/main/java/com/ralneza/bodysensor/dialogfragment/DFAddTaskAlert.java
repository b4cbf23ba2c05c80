/*
 * Dialog for entering or editing one task alert, made of a title and a date and time. The caller
 * fills setTaskInfo and setDFTaskAlert before showing it. onCreateView puts the stored title into
 * the text field, and the picker's positive button writes the chosen moment into mTaskTime.
 * checkData reads and checks the title, and saveData passes index, title and time to the owning
 * DFTaskAlert.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgTimePicker;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilCalendar;

import java.util.Calendar;

public class DFAddTaskAlert extends DFBaseFromRight {
    private String mTaskTitle;
    /**
     * Holds the value returned by UtilCalendar.getUnixTime. Zero means no time is chosen yet, and
     * the picker then builds its calendar from null instead.
     */
    private long mTaskTime;
    private int mTaskIndex;
    private DFTaskAlert mDFTaskAlert;
    private EditText mEdtTaskTitle;

    @Override
    public boolean checkData() {
        mTaskTitle = mEdtTaskTitle.getEditableText().toString();
        // Only an exactly empty title is rejected; a title of spaces passes.
        if(mTaskTitle.equals("")) {
            WarningUtil.showToastLong(getActivity(), R.string.warning_task_title_empty);
            return false;
        }
        return true;
    }

    @Override
    public void saveData() {
        // checkData must run first, because it copies the edited text into mTaskTitle. Without it,
        // this call sends the title given to setTaskInfo.
        mDFTaskAlert.updateTask(mTaskIndex, mTaskTitle, mTaskTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.df_add_task_alert, null);
        mEdtTaskTitle = (EditText) view.findViewById(R.id.edit_task_alert_title);
        mEdtTaskTitle.setText(mTaskTitle);

        view.findViewById(R.id.view_set_a_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateAndTimePickerDlg();
            }
        });

        setupTitleText(view, R.string.df_task_alert_title);
        setupButtons(view);

        return view;
    }

    public void setDFTaskAlert(DFTaskAlert targetFragment) {
        mDFTaskAlert = targetFragment;
    }


    public void setTaskInfo(int id, String taskTitle, long taskTime) {
        mTaskIndex = id;
        mTaskTitle = taskTitle;
        mTaskTime = taskTime;
    }

    private void showDateAndTimePickerDlg() {
        UtilCalendar rightNow;
        if(mTaskTime == 0) {
            rightNow = new UtilCalendar(null);
        }
        else {
            rightNow = new UtilCalendar(mTaskTime);
        }

        int yearNow = rightNow.get(Calendar.YEAR);
        int monthNow = rightNow.get(Calendar.MONTH);
        int dayNow = rightNow.get(Calendar.DAY_OF_MONTH);
        int hourNow = rightNow.get(Calendar.HOUR_OF_DAY);
        int minuteNow = rightNow.get(Calendar.MINUTE);


        final DlgTimePicker dlg = new DlgTimePicker();
        dlg.showDatePicker(true);
        dlg.setDate(yearNow, monthNow, dayNow)
                .setTime(hourNow, minuteNow)
                .setPositiveButton(null, new DlgTimePicker.btnHandler() {

                    @Override
                    public boolean onBtnHandler() {
                        int currentYear = dlg.getCurrentYear();
                        int currentMonth = dlg.getCurrentMonth();
                        int currentDay = dlg.getCurrentDay();
                        int currentHour = dlg.getCurrentHour();
                        int currentMinute = dlg.getCurrentMinute();
                        // Seconds are set to 0, so a picked time always falls on a whole minute.
                        UtilCalendar rightNow = new UtilCalendar(currentYear, currentMonth, currentDay, currentHour, currentMinute, 0);
                        // mTaskTime changes only here, when the positive button is handled.
                        mTaskTime = rightNow.getUnixTime();
                        return true;
                    }
                });
        dlg.showHelper(getActivity());
    }

    @Override
    public String getDialogTag() {
        return "df_add_task_alert";
    }
}
