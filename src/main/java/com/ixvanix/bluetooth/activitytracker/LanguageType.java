/*
 * Pairs each display language with a fixed integer that getValue returns; the values run from zero
 * to four in declaration order.
 */
package com.ixvanix.bluetooth.activitytracker;

/**
 * Language the band shows; the value is sent as one byte of the system settings.
 */
public enum LanguageType {
    ENGLISH(0),
    CHINESE_TRADITIONAL(1),
    CHINESE_SIMPLE(2),
    JAPAN(3),
    FRANCE(4);

    private final int value;

    LanguageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
