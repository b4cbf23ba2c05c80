/*
 * Stores per-device step counts in SQLite, one row per device MAC and timestamp, and reads them
 * back as MinutesStepData. saveMinutesStep looks for an existing row for the same device and time
 * and then either inserts or updates it. The query methods share getSelection, which binds the MAC
 * as the only argument and embeds an inclusive time range. Stored times are converted back to Date
 * through UtilTime.getMillisecond. mDB is never assigned here and must be set before any method
 * runs.
 */
package com.ralneza.bodysensor.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class DBMinutesStepRecord {

	/**
	 * Shared handle for every query and write in this class; while it is null, each method fails
	 * with a NullPointerException.
	 */
	protected SQLiteDatabase mDB;
	
	/**
	 * Writes without looking for an existing row, so calling it twice for the same device and date
	 * stores two rows.
	 */
	protected void insertMinutesStep(String tableName, String deviceMac, Date date, int step) {
		ContentValues values = new ContentValues();
		
		values.put(COLUMN.DEVICE_MAC, deviceMac);
		values.put(COLUMN.DATE, UtilTime.getUnixTime(date.getTime()));
		values.put(COLUMN.STEP, step);
		
		mDB.insert(tableName, null, values);
	}
	
	protected void saveMinutesStep(String tableName, String deviceMac, Date date, int step) {
		
		// The stored date and the lookup key both come from this calendar's getUnixTime(), so the
		// check and the written row use the same value.
		UtilCalendar calendar = new UtilCalendar(date);
		
		ContentValues values = new ContentValues();
		
		values.put(COLUMN.DEVICE_MAC, deviceMac);
		values.put(COLUMN.DATE, calendar.getUnixTime());
		values.put(COLUMN.STEP, step);
		
		// check parameters
		String selection = DBMinutesStepRecord.COLUMN.DEVICE_MAC + "=? AND " + 
							DBMinutesStepRecord.COLUMN.DATE + "=\"" + Long.toString(calendar.getUnixTime()) + "\"";
		// Only the MAC is bound; the date is embedded in the selection text as a quoted literal.
		String[] selectionArgs = new String[]{ String.valueOf(deviceMac) };
		
		// A distinct query projecting just the MAC, used only to count how many rows match.
		Cursor cursor = mDB.query(true, tableName, 
				new String[]{DBMinutesStepRecord.COLUMN.DEVICE_MAC },
				selection, selectionArgs, null, null, null, null);
		
		int recordCounts = cursor.getCount();
		cursor.close();
		
		// Upsert: no match means insert, where SQLiteDatabase.insert returns -1 on failure;
		// otherwise the update rewrites every matching row.
		if (recordCounts == 0) {
			long result = mDB.insert(tableName, null, values);
			if( result == -1){
				Timber.e("Could not save MinutesStepData");
			}
		} else {
			if(recordCounts > 1){
				Timber.e("!! Assume that there is at most one row !!");
			}
			mDB.update(tableName, values, selection, selectionArgs);
		}
	}
	
	/**
	 * Returns the device's rows with date between startTime and endTime inclusive, sorted by date;
	 * it returns an empty list when none match. Because the query is distinct, rows with the same
	 * date and step collapse into one entry.
	 */
	protected List<MinutesStepData> queryMinutesStepRecords(String tableName, String deviceMac, Date startTime, Date endTime, ORDER asc) {
		Cursor cursor = mDB.query(true, 
				tableName, 
				new String[]{
					COLUMN.DATE,
					COLUMN.STEP
					},
				getSelection(startTime, endTime), 
				new String[]{ String.valueOf(deviceMac) }, 
				null, 
				null, 
				getOrder(asc), 
				null);
		
		List<MinutesStepData> results = new ArrayList<MinutesStepData>();
		
		try {
			if(cursor.moveToFirst()){
	    		do {
	    			long unixTime = cursor.getLong(cursor.getColumnIndex(COLUMN.DATE));
	    			int step = cursor.getInt(cursor.getColumnIndex(COLUMN.STEP));
	    			// The stored value is turned back into milliseconds before the Date is built,
	    			// reversing the conversion used when writing.
	    			results.add(new MinutesStepData(new Date(UtilTime.getMillisecond(unixTime)), step));
	    		}while(cursor.moveToNext());
	    	}
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return results;
	}
	
	/**
	 * Adds up the step column over the range by projecting the expression SUM(step).
	 */
	protected MinutesStepData querySumMinutesStep(String tableName, String deviceMac, Date startTime, Date endTime) {
		return querySpecificMinutesStep(tableName, deviceMac, startTime, endTime, String.format("SUM(%s)", COLUMN.STEP));
	}
	
	/**
	 * groupcolumn is an SQL expression placed next to the date column; with an aggregate and no
	 * GROUP BY, the date read back belongs to one of the matched rows, not a defined one. result
	 * stays null only if the cursor returns no row.
	 */
	private MinutesStepData querySpecificMinutesStep(String tableName, String deviceMac, Date startTime, Date endTime, String groupcolumn) {
		Cursor cursor = mDB.query(true, 
				tableName, 
				new String[]{
						COLUMN.DATE,
						groupcolumn
					},
				getSelection(startTime, endTime), 
				new String[]{ String.valueOf(deviceMac) }, 
				null, 
				null, 
				null, 
				null);
		
		MinutesStepData result = null;
		
		try {
			if(cursor.moveToFirst()){
	    		long unixTime = cursor.getLong(cursor.getColumnIndex(COLUMN.DATE));
    			// The aggregate's result column is named by its expression text, so the same
    			// string finds its index.
    			int step = cursor.getInt(cursor.getColumnIndex(groupcolumn));
    			result = new MinutesStepData(new Date(UtilTime.getMillisecond(unixTime)), step);
			}
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return result;
	}
	
	// the device MAC is passed as the single selection argument
	private String getSelection(Date startTime, Date endTime) {
		// The range is inclusive on both ends, for example "deviceMac=? AND date>=S AND date<=E",
		// where S and E come from UtilTime.getUnixTime of the two dates.
		return new StringBuffer()
			.append(COLUMN.DEVICE_MAC)
			.append("=")
			.append("?")
			.append(" AND ")
			.append(COLUMN.DATE)
			.append(">=")
			.append(UtilTime.getUnixTime(startTime.getTime()))
			.append(" AND ")
			.append(COLUMN.DATE)
			.append("<=")
			.append(UtilTime.getUnixTime(endTime.getTime()))
			.toString();
	}
	
	/**
	 * Builds an ORDER BY clause, for example ORDER.DESC gives "date DESC".
	 */
	private String getOrder(ORDER asc) {
		String order = new StringBuffer()
						.append(COLUMN.DATE)
						.append(" ")
						.append(asc.getVal())
						.toString();
		
		return order;
	}
	
	/**
	 * Each constant carries the SQL keyword that getOrder appends after the date column.
	 */
	public enum ORDER {
		ASC("ASC"),
		DESC("DESC");
		
		private String val;
		
		ORDER(String val){
			this.val = val;
		}
		
		public String getVal(){
			return val;
		}
	}
	
	/**
	 * Removes every row for the device; returns true when at least one row was deleted.
	 */
	public boolean deleteRecords(String tableName, String deviceMac){
		int result = mDB.delete(tableName, COLUMN.DEVICE_MAC+"=?", new String[]{ String.valueOf(deviceMac) });
        return result > 0;
	}
	
	/**
	 * Column names used by every selection and projection in this class.
	 */
	public class COLUMN {
		/** Note: Always one column needs to be called "_id". */
		public static final String _ID = "_id";
		public static final String DEVICE_MAC = "deviceMac";
		public static final String DATE = "date";
		public static final String STEP = "step";
	}
}
