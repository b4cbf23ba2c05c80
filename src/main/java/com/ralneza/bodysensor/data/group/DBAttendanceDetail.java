/*
 * Stores the attendance flag of each member for each attendance history in one SQLite table.
 * createTable must run before the other methods. bulkInsertAttendanceDetail writes a list of
 * AttendanceMember rows under one history id in a single transaction, and queryAttendanceMembers
 * reads back that history's rows as AttendanceMember objects.
 */
package com.ralneza.bodysensor.data.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.util.UtilConst;

import java.util.ArrayList;
import java.util.List;

/**
 * Keep the memeber details for each attenance history.
 * */
public class DBAttendanceDetail {

	public static final String TABLE = "DBAttendanceDetail";

	public class Column {
		public static final String HISTORY_ID = "history_id";
		public static final String MEMBER_ID = "member_id";
		public static final String IS_ATTENDANCE = "is_attendance";
	}

	private static final String[] PROJECTION = { Column.HISTORY_ID,
			Column.MEMBER_ID, Column.IS_ATTENDANCE };

	public static void createTable(SQLiteDatabase db) {

		// The composite primary key allows one row per member per history, so inserting the same
		// pair again makes insert fail and return -1.
		String sqlString = String
				.format("CREATE TABLE %s (%s INTEGER NOT NULL, %s INTEGER NOT NULL, %s INTEGER NOT NULL, "
						+ "PRIMARY KEY (%s, %s));", TABLE, Column.HISTORY_ID,
						Column.MEMBER_ID, Column.IS_ATTENDANCE,
						Column.HISTORY_ID, Column.MEMBER_ID);

		db.execSQL(sqlString);
	}

	/**
	 * Insert the details of each attendance .
	 * 
	 * @param db
	 * @param historyId
	 * @param details
	 * */
	public static int bulkInsertAttendanceDetail(SQLiteDatabase db,
			long historyId, List<AttendanceMember> details) {

		// Counts only inserts that did not return -1. A failed row is skipped, the rest still
		// commit, and the count can be smaller than the list size.
		int effectedRows = 0;
		db.beginTransaction();
		try {

			for (AttendanceMember memberDetail : details) {
				long rows = inertAttendanceDetail(db, historyId, memberDetail);
				if (rows != -1) {
					effectedRows++;
				}
			}
			// Without this mark, endTransaction rolls back every insert in the loop.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return effectedRows;
	}

	private static long inertAttendanceDetail(SQLiteDatabase db,
			long historyId, AttendanceMember detail) {

		ContentValues values = new ContentValues();
		values.put(Column.HISTORY_ID, historyId);
		values.put(Column.MEMBER_ID, detail.getMemberId());
		// The stored flag is turned back into a boolean by UtilConst.getIntToBoolean when queried.
		values.put(Column.IS_ATTENDANCE, detail.isAttendance());

		return db.insert(TABLE, null, values);
	}

	public static List<AttendanceMember> queryAttendanceMembers(
			SQLiteDatabase db, long historyId) {

		List<AttendanceMember> datas = new ArrayList<AttendanceMember>();
		// The numeric id is formatted straight into the WHERE clause, for example history_id=42.
		String selection = String.format("%s=%s", Column.HISTORY_ID, historyId);
		Cursor cursor = db.query(true, TABLE, PROJECTION, selection, null, null,
				null, null, null, null);
		try {
			// An empty result skips the loop and returns an empty list. An exception while reading
			// is printed, and the rows read so far are returned.
			if (cursor.moveToFirst()) {
				do {
					long memeberId = cursor.getLong(cursor
							.getColumnIndex(Column.MEMBER_ID));
					boolean isAtted = UtilConst.getIntToBoolean(cursor
							.getInt(cursor
									.getColumnIndex(Column.IS_ATTENDANCE)));
					datas.add(new AttendanceMember(memeberId, isAtted));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}			
		}
		return datas;
	}

}
