/*
 * Draws the shared background of a trend chart onto a supplied Canvas: evenly spaced vertical
 * divider lines with a time label under each. The constructor prepares a grey label paint and a
 * grey 2-pixel stroke paint. drawDividerLinesAndTimeIndex walks the divider positions, drawing
 * each line and then calling the subclass's drawTimeIndex, which usually passes a string to
 * drawTextTime. The bar count is stored so that subclasses can recognise the last index.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ralneza.bodysensor.R;

public abstract class TrendChartBackground {
    protected Context mContext;
    protected Canvas mCanvas;
    protected int mCountOfBars;
    protected float mWidth;

    protected float mTimeIndexTextSize;

    protected  final Paint mPaintTextTimeIndex;
    protected final Paint mPaintLineDivider;

    public TrendChartBackground(Context context, Canvas canvas, float chartWidth, float textSize){
        mContext = context;
        mCanvas = canvas;
        mWidth = chartWidth;
        mTimeIndexTextSize = textSize;

        mPaintTextTimeIndex = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaintTextTimeIndex.setTextSize(mTimeIndexTextSize);
        mPaintTextTimeIndex.setColor(mContext.getResources().getColor(R.color.app_greyba));
        // The typeface is optional; when loading returns null, the paint keeps its default face.
        Typeface tf =  ViewBase.getTypeface(context,"Avenir-Black.ttf");
        if(tf!=null){
            mPaintTextTimeIndex.setTypeface(tf);
        }

        mPaintLineDivider = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaintLineDivider.setStyle(Paint.Style.STROKE);
        mPaintLineDivider.setStrokeWidth(2);
        mPaintLineDivider.setColor(mContext.getResources().getColor(R.color.app_greye6));

    }


    public void drawDividerLinesAndTimeIndex(int countOfBars, float lineLeftX, float lineRightX,
                           float lineTopY, float lineBottomY){
        if(mCanvas==null){
            return;
        }

        // Stored before the loop so that drawTimeIndex can compare an index against the last one.
        mCountOfBars  = countOfBars;

        float[] lines = new float[4];

        // Runs countOfBars + 1 times so that dividers bound both ends. With mWidth 300,
        // countOfBars 24 and lineLeftX 10, lines fall at x = 10, 22.5, 35 … 310.
        for(int ii=0;ii<=countOfBars;ii++){
            float left = (mWidth * ii / countOfBars) + lineLeftX;

            lines[0] = left;
            lines[1] = lineTopY;
            lines[2] = left;
            lines[3] = lineBottomY;

            // draw lines
            mCanvas.drawLines(lines, mPaintLineDivider);

            // draw time index
            drawTimeIndex(ii, left, lineBottomY);
        }

    }


    /**
     * A null time draws nothing, which lets subclasses skip unlabelled indexes.
     */
    protected void drawTextTime(String time, float left, float top){
        if(time!=null) {
            mCanvas.drawText(time, left , top, mPaintTextTimeIndex);
        }
    }
    protected abstract void drawTimeIndex(int index, float left, float top);

}
