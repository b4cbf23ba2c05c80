/*
 * Labels the bars of a weekly trend chart with short weekday names, Monday first, each centred in
 * its bar slot.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ralneza.bodysensor.R;

public class TrendWeeklyBackground extends TrendChartBackground {
	
	private final int[] STRINGS_TIME_INDEX_WEEKLY = {R.string.monday_short, R.string.tuesday_short, R.string.wednesday_short, R.string.thursday_short, R.string.friday_short, R.string.saturday_short, R.string.sunday_short};

	public TrendWeeklyBackground(Context context, Canvas canvas, float width, float height) {
		super(context, canvas, width, height);
	}

	@Override
	protected void drawTimeIndex(int index, float n, float height) {
		if(index>=mCountOfBars) return;
		mPaintTextTimeIndex.setTextAlign(Paint.Align.CENTER);
		// Index 0 maps to monday_short; half a slot width centres the text, e.g. n plus 20 when
		// mWidth is 280 with 7 bars.
		drawTextTime(mContext.getString(STRINGS_TIME_INDEX_WEEKLY[index]), n + mWidth / mCountOfBars / 2.0F, height + mTimeIndexTextSize);
	}

}
