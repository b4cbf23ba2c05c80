/*
 * Holds, in static fields, the state of an exercise download shared between the header and data
 * commands. This covers the current block's start, end and moving live time, its counts, and the
 * flags that steer the sync loop. onClosureStart resets the state before a sync, the header
 * command fills the times through setBioExerciseTime, and the data command advances LIVE_TIME and
 * sets the finish flags.
 */
package com.ixvanix.bluetooth.command.hrv.exercise;

import com.ixvanix.bluetooth.activitytracker.type.bio.hrv.HrvValue;

import java.util.Date;

public class ExerciseLoadType extends HrvValue {

    public static boolean existThisHeader;
    public static boolean thisHeaderIsExtend = false;
    public static boolean finishThisIndexBlack = false;
    public static boolean finishThisRawdateBlack = false;
    public static int retrySyncSportTime = 0;

    public static Date START_TIME;
    public static Date END_TIME;
    public static Date LIVE_TIME;
    public static int STEP;
    public static int DISTANCE;
    public static int HRM;
    public static int groupNum = 0;
    public static int groupIndex = 0;

    /**
     * STEP, DISTANCE and HRM are not cleared here and keep the last header's values.
     */
    public static void onClosureStart() {
        START_TIME = null;
        END_TIME = null;
        LIVE_TIME = null;
        groupNum = 0;
        existThisHeader = true;
        thisHeaderIsExtend = false;
        finishThisIndexBlack = false;
        finishThisRawdateBlack = false;
        retrySyncSportTime = 0;
        groupIndex=0;
    }

    public static void resetPartInfoData() {
    }

    /**
     * 最多可以傳40組運動
     */
    public static boolean enableClosureHeader() {
        // True only while fewer than 40 groups are counted, the last header existed and fewer than
        // 3 retries have been made.
        return (groupNum < 40) && existThisHeader && retrySyncSportTime < 3;
    }


    public static void setBioExerciseTime(Date StartTime,Date liveTime,Date EndTime, int Step,int Distance,int HRM ) {
        START_TIME=StartTime;
        LIVE_TIME=liveTime;
        END_TIME=EndTime;
        STEP=Step;
        DISTANCE=Distance;
        ExerciseLoadType.HRM=HRM;
    }

    /**
     * Returns how many whole 30-minute spans fit between START_TIME and END_TIME: 95 minutes (5700
     * s) gives 3. It returns -1 when the end is not after the start and 0 when either time is
     * unset.
     */
    public static int getEstimatedNumber() {
        if (END_TIME != null && START_TIME != null) {
            long diff = END_TIME.getTime() - START_TIME.getTime();
            if (diff>0) {
                return (int) ((diff / 1000) / 1800f);
            }
            else{
                return -1;
            }
        } else {
            return 0;
        }
    }
}
