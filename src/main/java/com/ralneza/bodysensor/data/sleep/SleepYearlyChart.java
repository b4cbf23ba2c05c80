/*
 * Builds a twelve-slot yearly sleep chart in which each month shows the average score of its
 * records. It also adds every record to the shared quality totals.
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

public class SleepYearlyChart extends SleepChartAdapter {
	public SleepYearlyChart(Context ctx, ViewTrendChart vTrendChart, UtilCalendar calendar)
	{
		super(ctx, vTrendChart, calendar);
	}

	@Override
	public void updateSleepChartData(List<DSleepData> records) {
		ViewTrendChart.ViewChartData data = 
			new ViewTrendChart.ViewChartData(12, false);
		
		int dayCount[] = new int[12];
		for (int i=0; i<12; i++) dayCount[i] = 0;

		for (DSleepData d : records) {
			mSleepQuality.gatherDailySleepData(d);
			// set daily sleep
			Calendar date = d.mDate;
			// Calendar.MONTH is zero-based, so January is index 0 and December is 11.
			int monthIndex = date.get(Calendar.MONTH);
			// A slot still holding -1 counts as empty and is reset to 0 before its first score is
			// added.
			if (data.mValues[monthIndex] == -1)
				data.mValues[monthIndex] = 0;
			data.mValues[monthIndex] += d.mScore;
			
			dayCount[monthIndex]++;
		}
		
		for (int i=0; i<12; i++) {
			if (dayCount[i] > 0) {
				// Example: March scores of 80 and 90 sum to 170 at index 2, and dividing by 2
				// gives 85. Months without records keep their starting value.
				data.mValues[i] /= dayCount[i];
				// The chart becomes valid only if at least one month received data.
				data.mIsValid = true;
			}
		}
		mViewTrendChart.setChartData(TrendType.Sleep, TrendPeriod.Yearly, data);
	}
	
	@Override
	public String getStringFormat() {
		return mContext.getString(R.string.fsShareYear);
	}
}
