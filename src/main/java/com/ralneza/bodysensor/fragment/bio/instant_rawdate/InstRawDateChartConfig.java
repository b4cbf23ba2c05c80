/*
 * Holds fixed chart settings: an mFrequency of 256 times an mDisplayTime of 4 gives a 1024-point X
 * range, split into 4 parts of 256 points. getDescription returns one shared Description with its
 * text refreshed on each call.
 */
package com.ralneza.bodysensor.fragment.bio.instant_rawdate;

import com.github.mikephil.charting.components.Description;

public class InstRawDateChartConfig {

    private Description description = new Description();
    private String txtDescription = "";

    int xNum = 50;
    int yNum = 50;

    int mFrequency = 256;
    int mDisplayTime = 4;

    int splitPart = 4;

    int mXMaximum = mFrequency * mDisplayTime;
    int mXAxisRange = mXMaximum;
    int partPoint = mXAxisRange / splitPart;

    // 取得已設定文字的 Description
    public Description getDescription() {
        description.setText(txtDescription);
        return description;
    }

}
