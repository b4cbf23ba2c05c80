/*
 * Base for the weekly, monthly and yearly sleep charts: each subclass places a list of daily sleep
 * records into chart slots and passes them to the trend chart view. While doing so, it adds every
 * record to the shared SleepQuality totals. getSleepQuality exposes those totals, and divide turns
 * them into per-day averages.
 */
package com.ralneza.bodysensor.data.sleep;

import android.content.Context;

import com.ralneza.bodysensor.data.DSleepData;
import com.ralneza.bodysensor.ui.ViewTrendChart;
import com.ralneza.bodysensor.util.UtilCalendar;

import java.util.List;

public abstract class SleepChartAdapter {
	public class SleepQuality {
		private double duration = 0;
		private double efficiency = 0;
		private double awake = 0;
		
		public void gatherDailySleepData(DSleepData d)
		{
			duration += d.mDuration;
			efficiency += d.mScore;
			awake += d.mTimesWoke;
		}
		
		/**
		 * Divides the running sums in place, so calling it twice divides twice. Because the fields
		 * are doubles, days of 0 gives Infinity or NaN instead of throwing. Example: a duration
		 * sum of 1400 over 2 days becomes 700.
		 */
		public void divide(int days)
		{
			duration = duration / days;
			efficiency = efficiency / days;
			awake = awake / days;
		}
		
		public double getDuration()
		{
			return duration;
		}
		
		public double getEfficiency()
		{
			return efficiency;
		}
		
		public double getAwake()
		{
			return awake;
		}
	}
	
	protected Context mContext;
	protected ViewTrendChart mViewTrendChart;
	protected UtilCalendar mCalendar;
	/**
	 * Created once per adapter and never reset here, so each updateSleepChartData call adds to the
	 * earlier totals.
	 */
	protected SleepQuality mSleepQuality;
	
	public SleepChartAdapter(Context ctx, ViewTrendChart vTrendChart, UtilCalendar calendar)
	{
		mContext       = ctx;
		mViewTrendChart = vTrendChart;
		mCalendar      = calendar;
		mSleepQuality  = new SleepQuality();
	}
	
	public abstract String getStringFormat();
	public abstract void updateSleepChartData(List<DSleepData> records);
	public SleepQuality getSleepQuality() {
		return mSleepQuality;
	}
}
