/*
 * Stores and reads per-device sys, dia and hrm readings with a date in a caller-named SQLite table
 * through mDB. saveBioBp counts rows with the same device and date, then inserts or updates,
 * keeping one row per pair, while inserBioBp adds rows without checking. Reads return BioBpData,
 * either as a date-ordered list or as one row of sums over an inclusive date range.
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

public class DBBioBpRecord {

	/**
	 * Not assigned in this class; it must be set before any method runs, since each one calls it
	 * directly.
	 */
	protected SQLiteDatabase mDB;

	public class COLUMN {
		public static final String _ID = "_id";
		public static final String DEVICE_MAC = "deviceMac";
		public static final String SYS = "sys";
		public static final String DIA = "dia";
		public static final String HRM = "hrm";
		public static final String DATE = "date";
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
	 * Adds a row without checking for an existing one, so two calls with the same device and date
	 * leave two rows.
	 */
	protected void inserBioBp(String tableName, String deviceMac, int sys, int dia, int hrm, Date date){
		ContentValues content = new ContentValues();
		content.put(COLUMN.DEVICE_MAC, deviceMac);
		content.put(COLUMN.SYS, sys);
		content.put(COLUMN.DIA, dia);
		content.put(COLUMN.HRM, hrm);
		content.put(COLUMN.DATE, UtilTime.getUnixTime(date.getTime()));

		mDB.insert(tableName, null, content);
	}

	protected void saveBioBp(String tableName, String deviceMac, int sys, int dia, int hrm, Date date) {
		UtilCalendar calendar = new UtilCalendar(date);

		ContentValues content = new ContentValues();
		content.put(COLUMN.DEVICE_MAC, deviceMac);
		content.put(COLUMN.SYS, sys);
		content.put(COLUMN.DIA, dia);
		content.put(COLUMN.HRM, hrm);
		content.put(COLUMN.DATE, calendar.getUnixTime());

		// The device is escaped with sqlEscapeString, and the date comes from the same calendar
		// value put into content, so the update below targets the row matched here.
		String selection = COLUMN.DEVICE_MAC + "=" + DatabaseUtils.sqlEscapeString(deviceMac)
				+ " AND " + COLUMN.DATE + "=" + "\"" + Long.toString(calendar.getUnixTime()) + "\"";

		Cursor cursor = mDB.query(true, tableName, new String[] {COLUMN.DEVICE_MAC}, selection, null, null, null, null, null);

		int count = cursor.getCount();
		cursor.close();

		if (count == 0) {
			// insert returns -1 on failure, which is only logged; nothing is thrown.
			if (mDB.insert(tableName, null, content) == -1) {
				Timber.e("Could not save BioBpDate");
			}
		} else {
			// If several rows match, all of them are updated to the same values.
			if (count > 1) {
				Timber.e("!! Assume that there is at most one row !!");
			}

			mDB.update(tableName, content, selection, null);
		}
	}

	/**
	 * Returns an empty list, not null, when the device has no rows.
	 */
	protected List<BioBpData> queryBioBpRecords(String tableName,
											 String deviceMac, ORDER order) {
		// _ID is selected so that the DISTINCT query does not merge two readings with equal
		// values.
		Cursor cursor = mDB.query(true,
				tableName, new String[] { COLUMN._ID, COLUMN.DEVICE_MAC,
						COLUMN.SYS, COLUMN.DIA, COLUMN.HRM, COLUMN.DATE }, COLUMN.DEVICE_MAC + "=?", new String[] { deviceMac }, null, null,
				getOrder(order), null);

		List<BioBpData> bioBpDatas = new ArrayList<BioBpData>();

		try {
			if (cursor.moveToFirst()) {
				do {
					int sys = cursor.getInt(cursor.getColumnIndex(COLUMN.SYS));
					int dia = cursor.getInt(cursor.getColumnIndex(COLUMN.DIA));
					int hrm = cursor.getInt(cursor.getColumnIndex(COLUMN.HRM));
					long date = cursor.getLong(cursor.getColumnIndex(COLUMN.DATE));

					bioBpDatas.add(new BioBpData(sys, dia, hrm, new Date(UtilTime.getMillisecond(date))));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return bioBpDatas;
	}

	/**
	 * Example: readings with sys 120 and 130 inside the range give one BioBpData with sys 250.
	 */
	protected BioBpData querySumBioBp(String tableName, String deviceMac,
									   Date startDate, Date endDate)  {
		// aliases keep the plain column names so the cursor lookups below find them
		return querySpecificBioBp(tableName, deviceMac, startDate, endDate, String.format("SUM(%s) AS %s", COLUMN.SYS, COLUMN.SYS), String.format("SUM(%s) AS %s", COLUMN.DIA, COLUMN.DIA), String.format("SUM(%s) AS %s", COLUMN.HRM, COLUMN.HRM));
	}

	/**
	 * Without GROUP BY, the aggregate query yields one row even when no reading matches, with NULL
	 * sums; SQLite fills the bare date column from one of the matched rows.
	 */
	private BioBpData querySpecificBioBp(String tableName, String deviceMac,
									  Date startDate, Date endDate,
									  String columnName_sys, String columnName_dia, String columnName_hrm) {
		Cursor cursor = mDB.query(true, tableName, new String[] { COLUMN.DATE,
				columnName_sys, columnName_dia, columnName_hrm }, getSelection(deviceMac, startDate, endDate), null, null, null,
				null, null);

		BioBpData bioBpData = null;

		try {
			if (cursor.moveToFirst()) {
				int sys = cursor.getInt(cursor.getColumnIndex(COLUMN.SYS));
				int dia = cursor.getInt(cursor.getColumnIndex(COLUMN.DIA));
				int hrm = cursor.getInt(cursor.getColumnIndex(COLUMN.HRM));
				long date = cursor.getLong(cursor.getColumnIndex(COLUMN.DATE));

				bioBpData = new BioBpData(sys, dia, hrm, new Date(UtilTime.getMillisecond(date)));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return bioBpData;
	}

	/**
	 * Both bounds are inclusive, so a reading exactly at endDate is counted.
	 */
	private String getSelection(String deviceMac, Date startDate, Date endDate) {
		return COLUMN.DEVICE_MAC + "=" + DatabaseUtils.sqlEscapeString(deviceMac)
				+ " AND " + COLUMN.DATE + ">=" + UtilTime.getUnixTime(startDate.getTime())
				+ " AND " + COLUMN.DATE + "<=" + UtilTime.getUnixTime(endDate.getTime());
	}

	private String getOrder(ORDER order) {
		return COLUMN.DATE + " " + order.getVal();
	}

	/**
	 * True only when at least one row was removed; a device with no rows gives false.
	 */
	public boolean deleteRecords(String tableName, String deviceMac) {
		int result = mDB.delete(tableName, COLUMN.DEVICE_MAC + "=" + DatabaseUtils.sqlEscapeString(deviceMac), null);

		if (result > 0) {
			return true;
		}  else {
			return false;
		}
	}

}
