/*
 * Sleep chart background that labels only caller-supplied start and end times, not each divider.
 * Because drawTimeIndex is empty, drawDividerLinesAndTimeIndex draws bare dividers.
 * drawStartTimeIndex and drawEndTimeIndex draw left- and right-aligned text at the caller's
 * coordinates, and do nothing when no canvas was given.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class TrendDailySleepBackground extends TrendChartBackground {
   

    public TrendDailySleepBackground(Context context, Canvas canvas, float chartWidth, float textSize) {
        super(context, canvas, chartWidth,textSize);
    }



    public void drawStartTimeIndex(String time, float left, float bottom){
        if(mCanvas==null){
            return;
        }
        mPaintTextTimeIndex.setTextAlign(Paint.Align.LEFT);
        drawTextTime(time, left, bottom);
    }


    public void drawEndTimeIndex(String time, float left, float bottom){
        if(mCanvas==null){
            return;
        }
        mPaintTextTimeIndex.setTextAlign(Paint.Align.RIGHT);
        drawTextTime(time, left, bottom);
    }


    @Override
    protected void drawTimeIndex(int index, float left, float bottom) {
        return;
    }
}
