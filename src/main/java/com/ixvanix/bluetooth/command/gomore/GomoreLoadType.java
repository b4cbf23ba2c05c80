/*
 * Holds global static state for syncing exercise records. onClosureStart resets the per-sync
 * counters and flags. enableClosureHeader checks them to decide whether another header may be
 * requested. setBioExerciseTime stores the times and totals of the current exercise.
 * getEstimatedNumber works out how many parts to expect, but it reads ExerciseLoadType's times
 * rather than the ones stored here.
 */
package com.ixvanix.bluetooth.command.gomore;

import com.ixvanix.bluetooth.command.hrv.exercise.ExerciseLoadType;

import java.util.Date;

public class GomoreLoadType {
    //start data
    public static Date START_TIME;
    public static Date LIVE_TIME;
    public static Date END_TIME;
    public static int groupNum;

    //end data
    public static int K_CAL;
    public static int HRM;
    public static int STEP;
    public static int DISTANCE;
    public static int DISTANCE_KM; //km
    public static int RECOVER_TIME;
    public static float TRAING_EFFECT;
    public static float ACTIVITY_INDEX;

    public static boolean existThisHeader;
    public static boolean thisHeaderIsExtend;
    public static boolean finishThisIndexBlack;
    public static boolean finishThisRawdateBlack;
    public static int retrySyncSportTime = 0;

    public static int groupIndex;

    /**
     * Resets the times, counters and flags before a sync. K_CAL, STEP, DISTANCE and the other
     * totals are left unchanged.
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
        groupIndex = 0;
    }


    public static void resetPartInfoData() {

    }

    public static boolean enableClosureHeader() {
        // A header is allowed only while fewer than 10 groups have been read, the header exists,
        // and there have been fewer than 3 retries.
        return groupNum < 10 && existThisHeader && retrySyncSportTime < 3;
    }

    public static void setBioExerciseTime(Date START_TIME, Date LIVE_TIME, Date END_TIME, int STEP, int dis, int HRM) {
        GomoreLoadType.START_TIME = START_TIME;
        GomoreLoadType.LIVE_TIME = LIVE_TIME;
        GomoreLoadType.END_TIME = END_TIME;
        GomoreLoadType.STEP = STEP;
        GomoreLoadType.DISTANCE = dis;
        GomoreLoadType.HRM = HRM;
    }

    /**
     * Returns 0 if either time is null and -1 if the end is not after the start.
     */
    public static int getEstimatedNumber() {
        if (null != ExerciseLoadType.END_TIME && null != ExerciseLoadType.START_TIME) {
            long i = ExerciseLoadType.END_TIME.getTime() - ExerciseLoadType.START_TIME.getTime();
            if (i > 0) {
                // one part per 30 minutes
                return (int) ((i / 1000) / (60 * 30f));
            }

        } else {
            return 0;
        }
        return -1;
    }
}
