/*
 * Pairs a time with a move value; the sleep level starts as UNKNOWN and stays so until reassigned.
 */
package com.ralneza.bodysensor.data;

import com.ralneza.bodysensor.data.sleep.SleepLevel;
import com.ralneza.bodysensor.util.UtilCalendar;

public class SleepMoveData {
	public UtilCalendar mTime;
	public int mMove;
	public SleepLevel mLevel;
	
	public SleepMoveData( UtilCalendar time, int move )	{
		mTime = time;
		mMove = move;
		
		mLevel = SleepLevel.UNKNOWN;
	}
}
