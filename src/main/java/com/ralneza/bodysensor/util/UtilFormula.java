package com.ralneza.bodysensor.util;

/**
 * Distance and calories from a step count.
 */
public class UtilFormula {
    /** Walking burns about 1.036 kcal per kg of body weight per km. */
    private static final double KCAL_PER_KG_KM = 1.036;

    public static double calculateDistanceInKM(int steps, double strideCm) {
        return steps * strideCm / 100000.0;
    }

    public static double calculateCalories(int steps, double strideCm, double weightKg) {
        return calculateDistanceInKM(steps, strideCm) * weightKg * KCAL_PER_KG_KM;
    }
}
