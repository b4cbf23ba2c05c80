/*
 * Clock display format carried as an int code: 0 for 24-hour, 1 for 12-hour.
 */
package com.ixvanix.bluetooth.activitytracker;

public enum TimeFormatType {
    FORMAT_24H(0),
    FORMAT_12H(1);

    private final int value;

    TimeFormatType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Looks up by ordinal, which matches the codes 0 and 1; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static TimeFormatType getTypeOfValue(int value) {
        return TimeFormatType.values()[value];
    }

}
