package com.ralneza.bodysensor.util;

/**
 * Conversions for values stored as INTEGER columns.
 */
public class UtilConst {
    public static boolean getIntToBoolean(int value) {
        return value != 0;
    }
}
