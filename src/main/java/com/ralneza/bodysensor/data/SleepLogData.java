/*
 * Holds one sleep log entry: a row id plus calendar values for its date, start and stop.
 */
package com.ralneza.bodysensor.data;

import com.ralneza.bodysensor.util.UtilCalendar;

public class SleepLogData {
	public long _Id;
	public UtilCalendar mDate;
	public UtilCalendar mStartTime;
	public UtilCalendar mStopTime;

    public SleepLogData( long id, UtilCalendar date, UtilCalendar startTime, UtilCalendar stopTime ) {
		_Id = id;
		mDate = date;
		mStartTime = startTime;
		mStopTime = stopTime;
	}
	
}
