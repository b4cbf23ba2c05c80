/*
 * Stores one row per attendance session for each group in SQLite, with its date kept as an integer
 * made by UtilTime.getUnixTime. inertNewHistory adds a row and returns the id SQLite gives it.
 * queryHistoryByGroupId reads every row of one group, newest first, and rebuilds each as a
 * HistoryData.
 */
package com.ralneza.bodysensor.data.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.util.UtilTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A table hold every history of attendance in different groups.
 * */
public class DBAttendanceHistory {

	public static final String TABLE = "DBAttendanceHistory";

	public class Column {
		public static final String HISTORY_ID = "history_id";
		public static final String GROUP_ID = "group_id";
		public static final String DATE = "date";
	}

	private static final String[] PROJECTION = { Column.HISTORY_ID,
		Column.GROUP_ID, Column.DATE };
	
	/**
	 * The dates are stored as integers, so sorting them in descending order lists the newest
	 * first.
	 */
	private static final String ORDER_BY = Column.DATE+" DESC";

	public static void createTable(SQLiteDatabase db) {

		// INTEGER PRIMARY KEY makes history_id the rowid, so SQLite assigns it when the insert
		// leaves it out.
		String sqlString = String
				.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INTEGER NOT NULL, %s INTEGER NOT NULL);",
						TABLE, Column.HISTORY_ID, Column.GROUP_ID, Column.DATE);

		db.execSQL(sqlString);
	}

	/**
	 * A new Attendance History.
	 * 
	 * @param db
	 * @param groupId
	 * @param date
	 * @return historyId
	 * */
	public static long inertNewHistory(SQLiteDatabase db, long groupId,
			Date date) {

		ContentValues values = new ContentValues();
		values.put(Column.GROUP_ID, groupId);
		values.put(Column.DATE, UtilTime.getUnixTime(date));

		// Returns the new rowid, which is the history_id, or -1 if the insert fails.
		return db.insert(TABLE, null, values);
	}
	
	/**
	 * Query all history in group, newest first.
	 * 
	 * @param db
	 * @param groupId
	 * @return history list
	 * */
	public static List<HistoryData> queryHistoryByGroupId(SQLiteDatabase db,
			long groupId) {

		List<HistoryData> datas = new ArrayList<HistoryData>();
		String selection = String.format("%s=%s", Column.GROUP_ID, groupId);
		Cursor cursor = db.query(true, TABLE, PROJECTION, selection, null, null,
				null, ORDER_BY, null, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					// UtilTime.getMillisecond converts the stored value back into the value the
					// Date constructor takes.
					Date date = new Date(
							UtilTime.getMillisecond(cursor.getLong(cursor
									.getColumnIndex(Column.DATE))));
					HistoryData data = new HistoryData(
							cursor.getLong(cursor
									.getColumnIndex(Column.HISTORY_ID)),
							cursor.getLong(cursor
									.getColumnIndex(Column.GROUP_ID)), date);
					datas.add(data);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// An error while reading is printed, and the rows read before it are still returned.
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return datas;
	}
}
