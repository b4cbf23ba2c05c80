package com.ralneza.bodysensor.data;

public enum TrendPeriod {

    /** trend id of daily */
    Daily(0),

    /** trend id of weekly */
    Weekly(1),

    /** trend id of monthly */
    Monthly(2),

    /** trend id of yearly */
    Yearly(3);

    private int value;

    private TrendPeriod(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Values equal ordinals, so the key indexes values() directly. Keys outside 0 to 3 throw.
     */
    public static TrendPeriod getPeriodOfValue(int key) {
        return values()[key];
    }
}
