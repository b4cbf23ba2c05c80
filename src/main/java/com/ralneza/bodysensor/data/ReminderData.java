/*
 * Holds a reminder's id, status, hour, minute, repeat, tag and timestamp in public fields; the
 * no-argument constructor gives zeros, a null tag and the status string "true".
 */
package com.ralneza.bodysensor.data;

public class ReminderData {
	public int id;
	public String status;
	public int hour;
	public int min;
	public int repeat;
	public String tag;
	public int timestamp;
	
	public ReminderData(int id, String status, int hour, int min, int repeat, String tag,
			int timestamp) {
		this.id = id;
		this.status = status;
		this.hour = hour;
		this.min = min;
		this.repeat = repeat;
		this.tag = tag;
		this.timestamp = timestamp;
	}
	
	public ReminderData(){
		this.id			= 0;
		this.status		= "true";
		this.hour		= 0;
		this.min		= 0;
		this.repeat		= 0;
		this.tag		= null;
		this.timestamp	= 0;
	}
	
}
