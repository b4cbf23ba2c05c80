/*
 * Holds a date paired with an integer step count, both public and set by the constructor.
 */
package com.ralneza.bodysensor.data;

import java.util.Date;

public class MinutesStepData {
	public Date date;
	public int step;
	
	public MinutesStepData( Date mDate, int mStep )	{
		date = mDate;
		step = mStep;
	}
}
