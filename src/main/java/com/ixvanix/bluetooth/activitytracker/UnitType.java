/*
 * Maps metric and imperial display to the integers 0 and 1 that getValue returns.
 */
package com.ixvanix.bluetooth.activitytracker;

/**
 * Unit system the band shows; the value is sent as one byte of the system settings.
 */
public enum UnitType {
    METRIC(0),
    IMPERIAL(1);

    private final int value;

    UnitType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
