package com.ixvanix.bluetooth.activitytracker;

/**
 * The codes are explicit numbers from 0 to 6. Use getValue rather than ordinal() so that
 * reordering the constants cannot change the codes.
 */
public enum PeriodAlarmType {
    UNKNOWN(0), // unknowntype
    OTHERS(1), // others
    TAKE_PILL(2), // take pill
    WAKE_UP(3), // wake up
    WORKOUT(4), // work out
    BED_TIME(5), // bed time
    MEAL(6); //eat
    private static final PeriodAlarmType[] mTypes = values();
    private final int value;

    PeriodAlarmType(int value){
        this.value = value;
    }

    public int getValue(){
        return value;
    }
}
