/*
 * Holds one attendance history: its id, the id of its group and its date, as DBAttendanceHistory
 * reads them.
 */
package com.ralneza.bodysensor.data.group;

import java.util.Date;

public class HistoryData{

	public long history_id;
	public long group_id;
	public Date date;
	
	public HistoryData(long historyId, long groupId, Date date){
		this.history_id = historyId;
		this.group_id = groupId;
		this.date = date;
	}
}
