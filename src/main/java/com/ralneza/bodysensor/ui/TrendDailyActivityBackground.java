/*
 * Labels a daily activity chart's dividers with clock times. The divider index is treated as the
 * hour, and the localized am/pm string is appended to the hour digits.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ralneza.bodysensor.R;

public class TrendDailyActivityBackground extends TrendChartBackground {
    private static final int DAILY_TIME_INDEX_12AM_BEGIN = 0;
    /**
     * Only indexes 0, 6, 12, 18 and 24 get a label; any other index passes null and draws nothing.
     */
    private static final int DAILY_TIME_INDEX_12PM = 12;
    private static final int DAILY_TIME_INDEX_6AM = 6;
    private static final int DAILY_TIME_INDEX_6PM = 18;
    private static final int DAILY_TIME_INDEX_12AM_END = 24;

    public TrendDailyActivityBackground(Context context, Canvas canvas, float chartWidth, float textSize) {
        super(context, canvas, chartWidth,textSize);
    }

    @Override
    protected void drawTimeIndex(int index, float left, float bottom){
        // Reset on every call because the paint is shared and index 24 switches it to RIGHT.
        // Without the reset, the next redraw's first labels would inherit RIGHT alignment.
        mPaintTextTimeIndex.setTextAlign(Paint.Align.LEFT);

        String time= null;
        if(index == DAILY_TIME_INDEX_12AM_BEGIN){
            time = "12"+ mContext.getString(R.string.am);
        } else if(index == DAILY_TIME_INDEX_6AM) {
            time = "6"+ mContext.getString(R.string.am);
        } else if(index == DAILY_TIME_INDEX_12PM){
            time = "12" +mContext.getString(R.string.pm);
        } else if(index == DAILY_TIME_INDEX_6PM){
            time = "6"  + mContext.getString(R.string.pm);
        } else if(index == DAILY_TIME_INDEX_12AM_END){
            // Right-aligned so the final label ends at the right-most divider instead of running
            // past the chart edge.
            mPaintTextTimeIndex.setTextAlign(Paint.Align.RIGHT);
            time = "12"+ mContext.getString(R.string.am);
        }
        // The baseline sits one text size below the bottom line, placing the label just beneath
        // the dividers.
        drawTextTime(time, left, bottom + mTimeIndexTextSize);
    }
}
