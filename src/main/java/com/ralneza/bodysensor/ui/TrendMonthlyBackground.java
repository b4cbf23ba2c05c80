/*
 * Labels the bars of a monthly trend chart, writing a day number under every fifth bar and nothing
 * readable under the rest; the bar slots, paints and text drawing come from TrendChartBackground.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ralneza.bodysensor.R;

public class TrendMonthlyBackground extends TrendChartBackground {

	public TrendMonthlyBackground(Context context, Canvas canvas, float width, float height) {
		super(context, canvas, width, height);
	}

	@Override
	protected void drawTimeIndex(int index, float n, float height) {
		if(index>=mCountOfBars) return;
		mPaintTextTimeIndex.setTextAlign(Paint.Align.CENTER);
		String string = null;
		// Indices are zero-based, so index 4 is the fifth bar and gets the label 5; any index not
		// matched here leaves string null.
		if(index==4) string = mContext.getString(R.string.number_5);
		else if(index==9) string = mContext.getString(R.string.number_10);
		else if(index==14) string = mContext.getString(R.string.number_15);
		else if(index==19) string = mContext.getString(R.string.number_20);
		else if(index==24) string = mContext.getString(R.string.number_25);
		else if(index==29) string = mContext.getString(R.string.number_30);
		// Adding half a slot width centres the text, e.g. n plus 5 when mWidth is 300 with 30
		// bars.
		drawTextTime(string, n+mWidth/mCountOfBars/2.0F, height+mTimeIndexTextSize);
	}

}
