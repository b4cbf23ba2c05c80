/*
 * Keeps three task rows in step with the preferences. onCreateView ties each TextView to a slot
 * index and draws it with showTask. A tap opens DFAddTaskAlert, which gets that slot's stored name
 * and time and a reference back to this dialog. That dialog reports the saved task through
 * updateTask.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.BleDeviceModel;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilLocale;

/**
 * The device's three task alerts (the TaskAlertKey slots 0 to 2). Each row shows its task's title
 * and time and opens DFAddTaskAlert; a saved task is stored, and the alert settings with the three
 * task times are sent to the device.
 */
public class DFTaskAlert extends DFBaseFromRight {
    /**
     * The position in this array is the slot index handed to the preferences and to
     * DFAddTaskAlert, so its length fixes how many tasks exist.
     */
    private static final int[] TASK_VIEW_IDS = {R.id.text_task_alert_1, R.id.text_task_alert_2, R.id.text_task_alert_3};

    private TextView[] mTaskViews = new TextView[TASK_VIEW_IDS.length];
    private SharedPrefWrapper mSharedPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.df_task_alert, null);
        mSharedPref = SharedPrefWrapper.getInstance();

        setupTitleText(view, R.string.df_task_alert_title);
        setupButtons(view);
        hideButtonOK();

        for (int i = 0; i < TASK_VIEW_IDS.length; i++) {
            // A final copy of the loop counter, captured by the listener so each row opens its own
            // slot rather than the last one.
            final int index = i;
            mTaskViews[i] = (TextView) view.findViewById(TASK_VIEW_IDS[i]);
            mTaskViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DFAddTaskAlert dlg = new DFAddTaskAlert();
                    dlg.setDFTaskAlert(DFTaskAlert.this);
                    dlg.setTaskInfo(index, mSharedPref.getDeviceTaskAlertName(index), mSharedPref.getDeviceTaskAlertUnixTime(index));
                    dlg.showHelper(getActivity());
                }
            });
            showTask(index);
        }
        return view;
    }

    /**
     * Storing comes first because showTask redraws from the preferences, not from the arguments;
     * configAlertSetting then runs after the row already shows the new task.
     */
    public void updateTask(int index, String title, long unixTime) {
        mSharedPref.setDeviceTaskAlert(index, title, unixTime);
        showTask(index);
        BleDeviceModel.getInstance().configAlertSetting();
    }

    private void showTask(int index) {
        String title = mSharedPref.getDeviceTaskAlertName(index);
        long unixTime = mSharedPref.getDeviceTaskAlertUnixTime(index);
        // An empty title shows the numbered placeholder, so slot 0 reads as task 1. A title with
        // time 0 shows only the title. Otherwise the title is followed by the formatted date on a
        // second line.
        if (title.isEmpty()) {
            mTaskViews[index].setText(getString(R.string.task_alert_empty, index + 1));
        } else if (unixTime == 0) {
            mTaskViews[index].setText(title);
        } else {
            mTaskViews[index].setText(title + "\n" + UtilLocale.calToString(new UtilCalendar(unixTime), UtilLocale.DateFmt.YMDHMa));
        }
    }

    @Override
    public String getDialogTag() {
        return "df_task_alert";
    }
}
