/*
 * Adds a heart-rate scale to the weekly chart background. Each call to
 * drawDividerLinesAndTimeIndex first lets the parent draw dividers and labels, then writes the
 * maximum, midpoint and minimum of the stored range in a column at a third of the index width.
 * Weekday labels sit one text line lower than in the parent. Call setRange before drawing,
 * otherwise all three values show 0.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ralneza.bodysensor.R;

public class TrendWeeklyHeartBackground extends TrendWeeklyBackground implements NeedDrawTrendRange {

	private Paint mPaintTextHeartRange = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private int mMax;
	private int mMin;


	public TrendWeeklyHeartBackground(Context context, Canvas canvas, float width, float height) {
		super(context, canvas, width, height);
		mPaintTextHeartRange.setTextSize(mTimeIndexTextSize);
		mPaintTextHeartRange.setColor(context.getResources().getColor(R.color.app_greyba));
		Typeface avenirTypeface = ViewBase.getTypeface(context, "Avenir-Book.ttf");
		if (avenirTypeface != null)
			mPaintTextHeartRange.setTypeface(avenirTypeface);
	}
	
	@Override
	protected void drawTimeIndex(int index, float n, float height) {
		// The extra text size keeps weekday names clear of the chart's bottom edge.
		super.drawTimeIndex(index, n, height+mTimeIndexTextSize);
	}
	
	@Override
	public void drawDividerLinesAndTimeIndex(int index, float timeIndexWidth, float w, float h, float height) {
		super.drawDividerLinesAndTimeIndex(index, timeIndexWidth, w, h, height);
		
		// Truncated average, e.g. a range of 160 and 55 gives 107.
		int midHeartRate = (mMax + mMin) / 2;
		
		mCanvas.drawText(String.valueOf(mMax), timeIndexWidth / 3, h + mTimeIndexTextSize, mPaintTextHeartRange);
		mCanvas.drawText(String.valueOf(mMin), timeIndexWidth / 3, height, mPaintTextHeartRange);
		// The midpoint row sits halfway between h and height, shifted down one text size to match
		// the maximum row.
		mCanvas.drawText(String.valueOf(midHeartRate), timeIndexWidth / 3, h +  (height - h) / 2 + mTimeIndexTextSize, mPaintTextHeartRange);
	}

	@Override
	public void setRange(int max, int min) {
		mMax = max;
		mMin = min;
	}
	
}
