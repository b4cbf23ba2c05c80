/*
 * Holds a repeating alarm: id, type, date, enabled flag and day mask, all set in the constructor
 * and exposed only through getters.
 */
package com.ixvanix.bluetooth.activitytracker;

import java.util.Date;

public class PeriodAlarmValue {
    private int mId, mMask;
    private boolean mEnable;
    private PeriodAlarmType mPeriodAlarmType;
    private Date mDate;

    /**
     * The day bits run from SUN at 0x80 down to SAT at 0x02, leaving 0x01 unused; e.g. MON|WED|FRI
     * = 0x40 + 0x10 + 0x04 = 0x54. The constructor does not check the mask.
     */
    public final int SUN = 0x80; // 1000 0000
    public final int MON = 0x40; // 0100 0000
    public final int TUE = 0x20; // 0010 0000
    public final int WED = 0x10; // 0001 0000
    public final int THU = 0x08; // 0000 1000
    public final int FRI = 0x04; // 0000 0100
    public final int SAT = 0x02; // 0000 0010

    public PeriodAlarmValue(int id, PeriodAlarmType periodAlarmType, Date date, int mask, boolean enable) {
        this.mId = id;
        this.mPeriodAlarmType = periodAlarmType;
        this.mDate = date;
        this.mMask = mask;
        this.mEnable = enable;
    }

    public int getId() {
        return mId;
    }

    public PeriodAlarmType getPeriodAlarmType(){
        return mPeriodAlarmType;
    }


    public Date getDate() {
        return mDate;
    }

    public int getMask() {
        return mMask;
    }

    public boolean getEnable() {
        return mEnable;
    }
}
