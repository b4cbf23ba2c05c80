/*
 * Stand-in for MPAndroidChart v3.0.x (package com.github.mikephil.charting): the library is served
 * only by JitPack, not by Maven Central, so this app carries a plain replacement with just the
 * members its code calls. Written from those callers, not from the library.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

/** Labels large values with a thousands suffix: 1500 gives "1.5k", 2000000 gives "2m". */
public class LargeValueFormatter implements IAxisValueFormatter {

    private static final String[] SUFFIXES = {"", "k", "m", "b", "t"};

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        double scaled = value;
        int index = 0;
        while (Math.abs(scaled) >= 1000 && index < SUFFIXES.length - 1) {
            scaled /= 1000;
            index++;
        }
        return new DecimalFormat("#.#").format(scaled) + SUFFIXES[index];
    }
}
