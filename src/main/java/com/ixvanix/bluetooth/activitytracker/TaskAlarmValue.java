/*
 * Holds an alarm's id, date and enabled flag, all set in the constructor and exposed only through
 * getters.
 */
package com.ixvanix.bluetooth.activitytracker;

import java.util.Date;

public class TaskAlarmValue {
    private int mId;
    private boolean mEnable;
    private Date mDate;

    public TaskAlarmValue(int id, Date date, boolean enable) {
        this.mId = id;
        this.mDate = date;
        this.mEnable = enable;
    }

    public int getId() {
        return mId;
    }

    public Date getDate() {
        return mDate;
    }

    public boolean getEnable() {
        return mEnable;
    }
}
