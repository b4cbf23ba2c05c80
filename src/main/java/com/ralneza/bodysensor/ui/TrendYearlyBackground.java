package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.DateFormatSymbols;

/**
 * Trend chart background of a year: twelve bars, each labelled with its month's short name in the
 * phone's language, so bar index 0 reads "Jan" in English.
 */
public class TrendYearlyBackground extends TrendChartBackground {
    private final String[] mMonthNames = new DateFormatSymbols().getShortMonths();

    public TrendYearlyBackground(Context context, Canvas canvas, float width, float height) {
        super(context, canvas, width, height);
    }

    @Override
    protected void drawTimeIndex(int index, float n, float height) {
        if (index >= mCountOfBars) return;
        mPaintTextTimeIndex.setTextAlign(Paint.Align.CENTER);
        drawTextTime(mMonthNames[index], n + mWidth / mCountOfBars / 2.0F, height + mTimeIndexTextSize);
    }
}
