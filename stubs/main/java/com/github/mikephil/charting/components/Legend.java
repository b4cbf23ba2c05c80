/*
 * Stand-in for MPAndroidChart v3.0.x (package com.github.mikephil.charting): the library is served
 * only by JitPack, not by Maven Central, so this app carries a plain replacement with just the
 * members its code calls. Written from those callers, not from the library.
 */
package com.github.mikephil.charting.components;

/** The chart's legend. Every caller turns it off; the stand-in does not draw one. */
public class Legend extends ComponentBase {

    /**
     * Ignored here; MPAndroidChart stores this space between legend entries.
     */
    public void setXEntrySpace(float space) {
    }
}
