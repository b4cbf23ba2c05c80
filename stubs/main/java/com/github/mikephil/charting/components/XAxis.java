/*
 * Stand-in for MPAndroidChart v3.0.x (package com.github.mikephil.charting): the library is served
 * only by JitPack, not by Maven Central, so this app carries a plain replacement with just the
 * members its code calls. Written from those callers, not from the library.
 */
package com.github.mikephil.charting.components;

/** The horizontal axis. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    /** The stand-in always keeps the first and last labels inside the view. */
    public boolean isAvoidFirstLastClippingEnabled() {
        // Fixed true here, with no setter; in MPAndroidChart it stays false until
        // setAvoidFirstLastClipping(true).
        return true;
    }
}
