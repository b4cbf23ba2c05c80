/*
 * Static flags, a header constant and start, live and end timestamps for reading GoMore bio data,
 * shared process-wide by every user of the class; setBioGoMoreTime replaces all three timestamps
 * in one call.
 */
package com.ixvanix.bluetooth.activitytracker;

import com.ixvanix.bluetooth.activitytracker.type.bio.hrv.HrvValue;

import java.util.Date;

public class GoMoreStatus extends HrvValue {

    public static boolean ReadBioDataGoMoreHeaderStatus;
    public static boolean ReadBioDataGoMoreClosureStatus;
    public static boolean ReadBioDataGoMoreDataStatus;
    public static boolean ReadBioDataGoMoreDataClosureStatus;
    public static int BioGoMoreHeaderConst;

    public static Date START_TIME, LIVE_TIME, END_TIME;
    public static void setBioGoMoreTime(Date startTime, Date liveTime, Date endTime) {
        START_TIME = startTime;
        LIVE_TIME = liveTime;
        END_TIME = endTime;
    }
}
