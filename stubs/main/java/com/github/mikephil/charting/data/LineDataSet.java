/*
 * Stand-in for MPAndroidChart v3.0.x (package com.github.mikephil.charting): the library is served
 * only by JitPack, not by Maven Central, so this app carries a plain replacement with just the
 * members its code calls. Written from those callers, not from the library.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** The points of one line and how it is drawn. The label is only for a legend, which the stand-in does not draw. */
public class LineDataSet {

    private List<Entry> mValues;
    private List<Integer> mColors = new ArrayList<>();
    private float mLineWidth = 1f;

    public LineDataSet(List<Entry> values, String label) {
        mValues = values == null ? new ArrayList<Entry>() : values;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public void setValues(List<Entry> values) {
        // Only swaps the list; MPAndroidChart's setValues also recalculates the set's bounds at
        // once.
        mValues = values;
    }

    public List<Entry> getValues() {
        return mValues;
    }

    public int getEntryCount() {
        return mValues.size();
    }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    /** One colour per segment, used in turn (the list is kept, not copied). */
    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setColors(int... colors) {
        mColors = new ArrayList<>();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    /** Colour of the segment that starts at entry index. */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setLineWidth(float width) {
        // Stored as given; MPAndroidChart caps the width at 10 dp and converts it to pixels.
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    // Circles, value texts, highlights and legend forms are not drawn by the stand-in.
    public void setDrawCircles(boolean enabled) {
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setFormSize(float size) {
    }

    public void setFormLineWidth(float width) {
    }
}
