package com.ralneza.bodysensor.util;

import java.util.Locale;

/**
 * Unit conversions and number rounding for display.
 */
public class UtilCVT {
    private static final double CM_PER_INCH = 2.54;
    private static final double LB_PER_KG = 2.20462262;
    private static final double MILE_PER_KM = 0.621371192;

    public static int doubleToInt(double value) {
        return (int) Math.round(value);
    }

    public static String doubleToString(double value, int decimals) {
        return String.format(Locale.getDefault(), "%." + decimals + "f", value);
    }

    public static double kmToMile(double km) {
        return km * MILE_PER_KM;
    }

    public static double cmToInch(double cm) {
        return cm / CM_PER_INCH;
    }

    public static double inchToCm(double inch) {
        return inch * CM_PER_INCH;
    }

    public static double kgToLb(double kg) {
        return kg * LB_PER_KG;
    }

    public static double lbToKg(double lb) {
        return lb / LB_PER_KG;
    }
}
