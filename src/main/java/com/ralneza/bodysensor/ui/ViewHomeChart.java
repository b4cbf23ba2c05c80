package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.activity.HourlyRecordData;
import com.ralneza.bodysensor.util.UtilCalendar;

import java.util.Arrays;
import java.util.List;

/**
 * The home screen's steps of the day by hour: 24 bars scaled to the busiest hour over a base line,
 * the hour written under every sixth bar.
 */
public class ViewHomeChart extends ViewBase {
    private static final int HOURS_OF_DAY = 24;

    private final int[] mSteps = new int[HOURS_OF_DAY];
    private final Paint mPaintBar;
    private final Paint mPaintBaseLine;
    private final Paint mPaintText;

    public ViewHomeChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintBar = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBar.setColor(getResources().getColor(R.color.app_activity_day));
        mPaintBaseLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBaseLine.setStrokeWidth(2);
        mPaintBaseLine.setColor(getResources().getColor(R.color.app_greyba));
        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setColor(getResources().getColor(R.color.app_grey80));
        Typeface typeface = getTypeface(context, "Avenir-Book.ttf");
        if (typeface != null) {
            mPaintText.setTypeface(typeface);
        }
    }

    /**
     * Each record goes to the bar of its hour; records of the same hour add up.
     */
    public void setHourlyDatas(List<HourlyRecordData> hourlyDatas) {
        Arrays.fill(mSteps, 0);
        for (HourlyRecordData hourlyData : hourlyDatas) {
            mSteps[hourlyData.mTimeStamp.get(UtilCalendar.HOUR_OF_DAY)] += hourlyData.mStep;
        }
        invalidate();
    }

    /**
     * Nothing is kept: the bars are drawn straight onto the canvas.
     */
    @Override
    public void releaseResource() {
        super.releaseResource();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = getHeight() * 0.12f;
        float bottom = getHeight() - textSize * 1.5f;
        float slot = getWidth() / (float) HOURS_OF_DAY;
        int max = 0;
        for (int steps : mSteps) {
            max = Math.max(max, steps);
        }
        mPaintText.setTextSize(textSize);
        canvas.drawLine(0, bottom, getWidth(), bottom, mPaintBaseLine);
        for (int hour = 0; hour < HOURS_OF_DAY; hour++) {
            float left = slot * hour;
            if (mSteps[hour] > 0) {
                float top = bottom - bottom * mSteps[hour] / max;
                canvas.drawRect(left + slot / 4, top, left + slot * 3 / 4, bottom, mPaintBar);
            }
            if (hour % 6 == 0) {
                canvas.drawText(String.valueOf(hour), left + slot / 2, getHeight() - textSize * 0.3f, mPaintText);
            }
        }
    }
}
