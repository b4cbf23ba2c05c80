/*
 * Stand-in for MPAndroidChart v3.0.x (package com.github.mikephil.charting): the library is served
 * only by JitPack, not by Maven Central, so this app carries a plain replacement with just the
 * members its code calls. Written from those callers, not from the library.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** What every chart part has: on/off, text colour and text size (dp). */
public abstract class ComponentBase {

    private boolean mEnabled = true;
    private int mTextColor = Color.BLACK;
    private float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextSize(float size) {
        // Stored as given; MPAndroidChart clamps the size to 6..24 dp and keeps it in pixels.
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }
}
