/*
 * Stores and reads per-device exercise intervals (start, stop, step, distance, hrm) in a
 * caller-named SQLite table through mDB. saveBioExercise counts rows with the same device and
 * start time, then inserts or updates, so the start time acts as the key; insertBioExercise adds
 * rows without checking. queryBioExerciseRecords returns a device's rows ordered by start time,
 * and deleteRecords removes them.
 */
package com.ralneza.bodysensor.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class DBBioExerciseCountsRecord {

	/**
	 * Not assigned in this class; it must be set before any method runs, since each one calls it
	 * directly.
	 */
	protected SQLiteDatabase mDB;

	public class COLUMN {
		public static final String _ID = "_id";
		public static final String DEVICE_MAC = "deviceMac";
		public static final String STARTDATE = "startdate";
		public static final String STOPDATE = "stopdate";
		public static final String STEP = "step";
		public static final String DISTANCE = "distance";
		public static final String HRM = "hrm";
		public static final String IS_GOMORE = "is_gomore";
		public static final String RECOVER_TIME = "recover_time";
		public static final String TRAINING_EFFECT = "training_effect";
	}

	public static enum ORDER {
		ASC("ASC"),
		DESC("DESC");

		private String val;

		private ORDER(String val) {
			this.val = val;
		}

		public String getVal() {
			return val;
		}
	}

	/**
	 * There is no duplicate check, so two calls with the same device and start time leave two
	 * rows.
	 */
	protected void insertBioExercise(String tableName, String deviceMac,
									 Date startTime, Date stopTime, int step, int distance, int hrm) {

		ContentValues content = new ContentValues();
		content.put(COLUMN.DEVICE_MAC, deviceMac);
		content.put(COLUMN.STARTDATE, UtilTime.getUnixTime(startTime.getTime()));
		content.put(COLUMN.STOPDATE, UtilTime.getUnixTime(stopTime.getTime()));
		content.put(COLUMN.STEP, step);
		content.put(COLUMN.DISTANCE, distance);
		content.put(COLUMN.HRM, hrm);

		mDB.insert(tableName, null, content);
	}

	/**
	 * Example: saving a 10:00–10:30 interval and then a 10:00–10:45 interval for one device ends
	 * with a single row holding the second stop time and counts.
	 */
	protected void saveBioExercise(String tableName, String deviceMac,
								   Date startTime, Date stopTime, int step, int distance, int hrm) {
		UtilCalendar startCalendar = new UtilCalendar(startTime);
		new UtilCalendar(stopTime);

		ContentValues content = new ContentValues();
		content.put(COLUMN.DEVICE_MAC, deviceMac);
		content.put(COLUMN.STARTDATE, UtilTime.getUnixTime(startTime.getTime()));
		content.put(COLUMN.STOPDATE, UtilTime.getUnixTime(stopTime.getTime()));
		content.put(COLUMN.STEP, step);
		content.put(COLUMN.DISTANCE, distance);
		content.put(COLUMN.HRM, hrm);

		String selection = COLUMN.DEVICE_MAC + "=" + DatabaseUtils.sqlEscapeString(deviceMac)
				+ " AND " + COLUMN.STARTDATE + "=" + "\"" + Long.toString(startCalendar.getUnixTime()) + "\"";

		Cursor cursor = mDB.query(true, tableName, new String[] {COLUMN.DEVICE_MAC}, selection, null, null, null, null, null);

		int count = cursor.getCount();
		cursor.close();

		if (count == 0) {
			// A failed insert returns -1 and is only logged.
			if (mDB.insert(tableName, null, content) == -1) {
				Timber.e("Could not save MinutesStepData");
			}
		} else {
			// Several matching rows are all overwritten with the same values.
			if (count > 1) {
				Timber.e("!! Assume that there is at most one row !!");
			}

			mDB.update(tableName, content, selection, null);
		}
	}

	/**
	 * DISTINCT over these five columns, without _ID, merges rows that are equal in all five, so
	 * two identical intervals come back once; an empty list is returned when nothing matches.
	 */
	protected List<BioExerciseCountsData> queryBioExerciseRecords(String tableName, String deviceMac, ORDER order) {
		Cursor cursor = mDB.query(true, tableName, new String[] {COLUMN.STARTDATE, COLUMN.STOPDATE, COLUMN.STEP, COLUMN.DISTANCE, COLUMN.HRM},
				getSelection(deviceMac), null, null, null, getOrder(order), null);

		List<BioExerciseCountsData> bioExercises = new ArrayList<BioExerciseCountsData>();

		try {
			if (cursor.moveToFirst()) {
                do {
                    long startdate = cursor.getLong(cursor.getColumnIndex(COLUMN.STARTDATE));
                    long stopdate = cursor.getLong(cursor.getColumnIndex(COLUMN.STOPDATE));
                    int step = cursor.getInt(cursor.getColumnIndex(COLUMN.STEP));
                    int distance = cursor.getInt(cursor.getColumnIndex(COLUMN.DISTANCE));
                    int hrm = cursor.getInt(cursor.getColumnIndex(COLUMN.HRM));

                    bioExercises.add(new BioExerciseCountsData(new Date(UtilTime.getMillisecond(startdate)), new Date(UtilTime.getMillisecond(stopdate)), step, distance, hrm));
                } while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return bioExercises;
	}

	private String getSelection(String deviceMac) {
		return COLUMN.DEVICE_MAC + "=" + DatabaseUtils.sqlEscapeString(deviceMac);
	}

	/**
	 * Orders by start time, not stop time.
	 */
	private String getOrder(ORDER order) {
		return COLUMN.STARTDATE + " " + order.getVal();
	}

	/**
	 * True only when at least one row was deleted.
	 */
	public boolean deleteRecords(String tableName, String deviceMac) {
		int result = mDB.delete(tableName, COLUMN.DEVICE_MAC + "=" + DatabaseUtils.sqlEscapeString(deviceMac), null);

		if (result > 0) {
			return true;
		} else {
			return false;
		}
	}

}
