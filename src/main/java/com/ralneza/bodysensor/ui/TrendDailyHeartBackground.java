/*
 * Draws a daily heart-rate chart background: the base dividers, AM/Noon/PM labels, and the range's
 * max and min in the left margin. setRange stores the values and the next draw prints them; both
 * stay 0 until it is called. mPaintTextHeartRange, sized like the time labels, prints these values
 * and is reused by the subclass for its guide values.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ralneza.bodysensor.R;

public class TrendDailyHeartBackground extends TrendChartBackground
        implements NeedDrawTrendRange
{
    protected int mMax;
    protected int mMin;


    protected Paint mPaintTextHeartRange;


    public TrendDailyHeartBackground(Context context, Canvas canvas, float chartWidth, float textSize) {
        super(context, canvas, chartWidth,textSize);

        mPaintTextHeartRange = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaintTextHeartRange.setTextSize(mTimeIndexTextSize);
        mPaintTextHeartRange.setColor(context.getResources().getColor(R.color.app_greyba));
        Typeface tf =  ViewBase.getTypeface(context,"Avenir-Book.ttf");
        if(tf!=null){
            mPaintTextHeartRange.setTypeface(tf);
        }
    }

    @Override
    public void drawDividerLinesAndTimeIndex(int countOfBars, float lineLeftX, float lineRightX,
                                             float lineTopY, float lineBottomY) {
        super.drawDividerLinesAndTimeIndex(countOfBars, lineLeftX, lineRightX, lineTopY, lineBottomY);
        // The parent's null check only ends the parent method, so it has to be repeated before
        // drawing here.
        if (mCanvas == null) {
            return;
        }
        // The max baseline sits one text size below the top line so the text stays inside the
        // chart. The min baseline sits on the bottom line.
        mCanvas.drawText(String.valueOf(mMax), lineLeftX/3, lineTopY + mTimeIndexTextSize, mPaintTextHeartRange);
        mCanvas.drawText(String.valueOf(mMin), lineLeftX/3, lineBottomY, mPaintTextHeartRange);
    }

    @Override
    protected void drawTimeIndex(int index, float left, float bottom) {
        bottom += mTimeIndexTextSize * 1.5f;

        mPaintTextTimeIndex.setTextAlign(Paint.Align.CENTER);

        // Only index 0 (AM), index 12 (Noon) and the last index (PM) get a label.
        if(index ==0)
        {
            mCanvas.drawText("AM", left, bottom , mPaintTextTimeIndex);
        }else if(index ==12)
        {
            mCanvas.drawText("Noon", left, bottom , mPaintTextTimeIndex);
        }else if(index ==mCountOfBars)
        {
            // Right-aligned so "PM" ends at the last divider. The next call resets the alignment
            // to CENTER.
            mPaintTextTimeIndex.setTextAlign(Paint.Align.RIGHT);
            mCanvas.drawText("PM", left, bottom , mPaintTextTimeIndex);
        }
    }

    @Override
    public void setRange(int max, int min) {
        mMax = max;
        mMin = min;
    }
}
