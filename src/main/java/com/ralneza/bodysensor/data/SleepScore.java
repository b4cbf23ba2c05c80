/*
 * Holds a sleep period's date, start and stop plus score, minute difference, wake count and move
 * list; the constructor sets only the three calendars, leaving the list null.
 */
package com.ralneza.bodysensor.data;

import com.ralneza.bodysensor.util.UtilCalendar;

import java.util.List;

public class SleepScore {
	public UtilCalendar mDate;
	public UtilCalendar mStartTime;
	public UtilCalendar mStopTime;
	public double mSleepScore;
	public int mDiffMinute;
    public int mTimesWoke;

    public List<SleepMoveData> mListSleepMove;
	
	public SleepScore( UtilCalendar date, UtilCalendar startTime, UtilCalendar stopTime ) {
		mDate = date;
		mStartTime = startTime;
		mStopTime = stopTime;
	}
}
