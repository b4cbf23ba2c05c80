/*
 * Builds a seven-slot weekly sleep chart running Monday to Sunday. It writes each record's score
 * into its weekday slot and adds the record to the shared quality totals.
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

public class SleepWeeklyChart extends SleepChartAdapter {
	public SleepWeeklyChart(Context ctx, ViewTrendChart vTrendChart, UtilCalendar calendar)
	{
		super(ctx, vTrendChart, calendar);
	}

	@Override
	public void updateSleepChartData(List<DSleepData> records) {
		ViewTrendChart.ViewChartData data = 
			new ViewTrendChart.ViewChartData(7, false);

		for (DSleepData d : records) {
			mSleepQuality.gatherDailySleepData(d);
			// set daily sleep, week starts on Monday
			Calendar date = d.mDate;
			// Calendar numbers Sunday as 1 and Monday to Saturday as 2 to 7. Subtracting 2 puts
			// Monday at 0 and Saturday at 5, and Sunday is moved to the last slot, 6.
			int dayIndex = date.get(Calendar.DAY_OF_WEEK);
			if(dayIndex == Calendar.SUNDAY)
				dayIndex = 6;
			else
				dayIndex -= 2;
			// Two records on the same weekday leave only the later score.
			data.mValues[dayIndex] = d.mScore;
			data.mIsValid = true;
		}
		mViewTrendChart.setChartData(TrendType.Sleep, TrendPeriod.Weekly, data);
	}
	
	@Override
	public String getStringFormat() {
		return mContext.getString(R.string.fsShareWeek);
	}
}
