/*
 * Stand-in for MPAndroidChart v3.0.x (package com.github.mikephil.charting): the library is served
 * only by JitPack, not by Maven Central, so this app carries a plain replacement with just the
 * members its code calls. Written from those callers, not from the library.
 */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/** A vertical axis with its limit lines. */
public class YAxis extends AxisBase {

    /**
     * YAxis keeps the inherited calculate, so its bounds get none of the 10% top and bottom space
     * that MPAndroidChart's YAxis adds.
     */
    private final List<LimitLine> mLimitLines = new ArrayList<>();
    private boolean mInverted;
    private boolean mDrawZeroLine;

    /** Inverted puts the minimum at the top. */
    public void setInverted(boolean inverted) {
        mInverted = inverted;
    }

    public boolean isInverted() {
        return mInverted;
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }

    public void addLimitLine(LimitLine line) {
        mLimitLines.add(line);
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }
}
