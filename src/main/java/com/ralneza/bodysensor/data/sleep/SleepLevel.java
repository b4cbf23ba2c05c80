/*
 * Four bare states with no fields or methods. UNKNOWN is declared first, so its ordinal is 0.
 */
package com.ralneza.bodysensor.data.sleep;

/**
 * Depth of sleep in one 15-minute slot, judged from the band's move count in it.
 */
public enum SleepLevel {
    UNKNOWN, DEEP, LIGHT, AWAKE
}
