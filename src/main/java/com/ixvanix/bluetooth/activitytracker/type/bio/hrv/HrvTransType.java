/*
 * Codes whether HRV data is a stored record (0) or an instant reading (1).
 */
package com.ixvanix.bluetooth.activitytracker.type.bio.hrv;

public enum HrvTransType {
    RECORD(0),
    INSTANT(1);

    private final int value;

    HrvTransType(final int val) {
        value = val;
    }

    public int getValue() {
        return value;
    }

    static public HrvTransType getLevelOfValue(int value) {
        // Indexes by ordinal; other codes throw.
        return HrvTransType.values()[value];
    }
}
