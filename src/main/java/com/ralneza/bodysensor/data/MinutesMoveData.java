/*
 * Holds a date paired with an integer move value, both public and set by the constructor.
 */
package com.ralneza.bodysensor.data;

import java.util.Date;

public class MinutesMoveData {
	public Date date;
	public int move;
	
	public MinutesMoveData( Date mDate, int mMove )	{
		date = mDate;
		move = mMove;
	}
}
