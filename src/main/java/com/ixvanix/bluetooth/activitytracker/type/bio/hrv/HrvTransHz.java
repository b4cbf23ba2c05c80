/*
 * Codes the HRV transfer rate as an int: 0 means 512 Hz, 1 means 256 Hz.
 */
package com.ixvanix.bluetooth.activitytracker.type.bio.hrv;

public enum HrvTransHz {
    Hz_512(0),
    Hz_256(1);

    private final int value;

    HrvTransHz(final int val) {
        value = val;
    }

    public int getValue() {
        return value;
    }

    static public HrvTransHz getLevelOfValue(int value) {
        // Indexes by ordinal; other codes throw.
        return HrvTransHz.values()[value];
    }
}
