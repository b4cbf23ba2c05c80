/*
 * Extends the daily heart background with three horizontal guide lines at caller-given y
 * positions, each labelled with its value. It also uses hour labels 12am, 6am, Noon, 6pm and 12am.
 * setPercents should be called before drawing, because otherwise every line and value is 0. It
 * returns this so calls can be chained. The constructor switches the label typeface and thins the
 * divider stroke to 1.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import com.ralneza.bodysensor.R;

public class TrendDailyContinueHeartBackground extends TrendDailyHeartBackground {

    protected int percent50Value;
    protected int percent70Value;
    protected int percent85Value;

    protected float percent50;
    protected float percent70;
    protected float percent85;

    public TrendDailyContinueHeartBackground(Context context, Canvas canvas, float chartWidth, float textSize) {
        super(context, canvas, chartWidth,textSize);
        mPaintTextTimeIndex.setColor(mContext.getResources().getColor(R.color.app_greyba));
        Typeface tf =  ViewBase.getTypeface(context,"Avenir-Medium.ttf");
        if(tf!=null){
            mPaintTextTimeIndex.setTypeface(tf);
        }

        // The guide lines reuse this paint, so both they and the vertical dividers get the 1-pixel
        // stroke.
        mPaintLineDivider.setStrokeWidth(1);
    }

    /**
     * The float arguments are canvas y coordinates, not fractions: they go straight into moveTo,
     * lineTo and drawText as y. The int arguments are only shown as text.
     */
    public TrendDailyContinueHeartBackground setPercents(float p50, float p70, float p85, int p50Value, int p70Value, int p85Value){
        percent50 = p50;
        percent70 = p70;
        percent85 = p85;

        percent50Value = p50Value;
        percent70Value = p70Value;
        percent85Value = p85Value;

        return this;
    }

    @Override
    public void drawDividerLinesAndTimeIndex(int countOfBars, float lineLeftX, float lineRightX,
                                             float lineTopY, float lineBottomY) {
        // The parent call also prints the setRange max and min in the left margin, so those labels
        // appear alongside the guide values.
        super.drawDividerLinesAndTimeIndex(countOfBars, lineLeftX, lineRightX, lineTopY, lineBottomY);

        // One path holds all three lines so that a single drawPath strokes them.
        Path path = new Path();
        path.moveTo(lineLeftX, percent50);  path.lineTo(lineRightX, percent50);
        path.moveTo(lineLeftX, percent70);  path.lineTo(lineRightX, percent70);
        path.moveTo(lineLeftX, percent85);  path.lineTo(lineRightX, percent85);
        mCanvas.drawPath(path, mPaintLineDivider);


        // lineLeftX / 3 places each value in the left margin, matching the parent's max/min
        // labels. The value's baseline sits on its guide line.
        mCanvas.drawText(String.valueOf(percent50Value), lineLeftX/3, percent50, mPaintTextHeartRange);
        mCanvas.drawText(String.valueOf(percent70Value), lineLeftX/3, percent70, mPaintTextHeartRange);
        mCanvas.drawText(String.valueOf(percent85Value), lineLeftX/3, percent85, mPaintTextHeartRange);

    }




    @Override
    protected void drawTimeIndex(int index, float left, float bottom) {
        // The baseline is 1.5 text sizes below the dividers, lower than in the activity chart.
        bottom += mTimeIndexTextSize * 1.5f;

        mPaintTextTimeIndex.setTextAlign(Paint.Align.CENTER);

        // The fixed indexes are checked before mCountOfBars. With countOfBars 12, index 12 draws
        // "Noon" and no right-aligned "12am" appears.
        if(index ==0)
        {
            mPaintTextTimeIndex.setTextAlign(Paint.Align.LEFT);
            mCanvas.drawText("12am", left, bottom , mPaintTextTimeIndex);
        }else if(index ==6)
        {
            mCanvas.drawText("6am", left, bottom , mPaintTextTimeIndex);
        }else if(index ==12)
        {
            mCanvas.drawText("Noon", left, bottom , mPaintTextTimeIndex);
        }else if(index ==18)
        {
            mCanvas.drawText("6pm", left, bottom , mPaintTextTimeIndex);
        }else if(index ==mCountOfBars)
        {
            mPaintTextTimeIndex.setTextAlign(Paint.Align.RIGHT);
            mCanvas.drawText("12am", left, bottom , mPaintTextTimeIndex);
        }


    }
}
