/*
 * Builds the monthly sleep chart with one slot per day of the month held by mCalendar. Each
 * record's score goes into the slot for its day of month, and each record is also added to the
 * quality totals.
 */
package com.ralneza.bodysensor.data.sleep;

import android.content.Context;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DSleepData;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.TrendType;
import com.ralneza.bodysensor.ui.ViewTrendChart;
import com.ralneza.bodysensor.util.UtilCalendar;

import java.util.Calendar;
import java.util.List;

public class SleepMonthlyChart extends SleepChartAdapter {
	public SleepMonthlyChart(Context ctx, ViewTrendChart vTrendChart, UtilCalendar calendar)
	{
		super(ctx, vTrendChart, calendar);
	}
	
	@Override
	public void updateSleepChartData(List<DSleepData> records) {
		UtilCalendar dateLast = mCalendar.getLastSecondBMonth();
		UtilCalendar dateFirst = mCalendar.getFirstSecondBMonth();
		// Integer-divides the second span by a day's length and adds one. Example: a span of
		// 2,591,999 seconds gives 29 + 1 = 30 slots.
		int days = dateLast.getDiffSeconds(dateFirst)/86400+1;
		ViewTrendChart.ViewChartData data = 
			new ViewTrendChart.ViewChartData(days, false);
		
		for (DSleepData d : records) {
			mSleepQuality.gatherDailySleepData(d);
			// set daily sleep
			Calendar date = d.mDate;
			// DAY_OF_MONTH starts at 1, so day 1 maps to index 0. Records must lie in the charted
			// month, or the index can pass the array's end.
			int dayIndex = date.get(Calendar.DAY_OF_MONTH) -1;
			// A later record for the same day overwrites the earlier score.
			data.mValues[dayIndex] = d.mScore;
			// Set only when at least one record exists, so an empty list leaves the chart invalid.
			data.mIsValid = true;
		}
		
		mViewTrendChart.setChartData(TrendType.Sleep, TrendPeriod.Monthly, data);
	}
	
	@Override
	public String getStringFormat() {
		return mContext.getString(R.string.fsShareMonth);
	}
}
