/*
 * Manages reminder rows holding status, hour, minute, repeat, tag and timestamp, each with an _id.
 * queryReminderRecords returns the ids, and updateReminderData and deleteReminderData then target
 * single rows by id. saveReminderData instead matches on all six value columns and inserts when no
 * identical row exists. mDB must be assigned before any call.
 */
package com.ralneza.bodysensor.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DBReminderRecord {

	protected SQLiteDatabase mDB;
	
	/**
	 * Writes five columns and leaves TIMESTAMP unset, with no duplicate check.
	 */
	protected void insertReminderData(String tableName, String status, int hour, int min, int repeat, String tag) {
		ContentValues values = new ContentValues();
		values.put(COLUMN.STATUS, status);
		values.put(COLUMN.HOUR, hour);
		values.put(COLUMN.MIN, min);
		values.put(COLUMN.REPEAT, repeat);
		values.put(COLUMN.TAG, tag);
	
		mDB.insert(tableName, null, values);
	}
	
	/**
	 * Matches on every written column, so it never changes an existing row's values; any new
	 * combination of fields becomes a new row.
	 */
	protected void saveReminderData(String tableName, String status, int hour, int min, int repeat, String tag, int timestamp) {
		
		ContentValues values = new ContentValues();
		values.put(COLUMN.STATUS, status);
		values.put(COLUMN.HOUR, hour);
		values.put(COLUMN.MIN, min);
		values.put(COLUMN.REPEAT, repeat);
		values.put(COLUMN.TAG, tag);
		values.put(COLUMN.TIMESTAMP, timestamp);
		
		// check parameters
		String selection = DBReminderRecord.COLUMN.STATUS + "=? AND " +
							DBReminderRecord.COLUMN.HOUR + "=\"" + hour + "\" AND " +
							DBReminderRecord.COLUMN.MIN + "=\"" + min + "\" AND " +
							DBReminderRecord.COLUMN.REPEAT + "=\"" + repeat + "\" AND " +
							DBReminderRecord.COLUMN.TAG + "=? AND " +
							DBReminderRecord.COLUMN.TIMESTAMP + "=\"" + timestamp + "\"";
		// Status and tag are bound; the numeric fields are embedded in the selection as quoted
		// literals.
		String[] selectionArgs = new String[]{ String.valueOf(status), String.valueOf(tag) };
		
		Cursor cursor = mDB.query(true, tableName, 
				new String[]{DBReminderRecord.COLUMN._ID },
				selection, selectionArgs, null, null, null, null);
		
		int recordCounts = cursor.getCount();
		cursor.close();
		
		if (recordCounts == 0) {
			long result = mDB.insert(tableName, null, values);
			if( result == -1){
				Timber.e("Could not save RawData");
			}
		} else {
			if(recordCounts > 1){
				Timber.e("!! Assume that there is at most one row (RawData)!!");
			}
			// This runs only for an identical row, so it rewrites the same values.
			mDB.update(tableName, values, selection, selectionArgs);
		}
	}
	
	
	/**
	 * Overwrites all six value columns of the row with this id; an unknown id updates nothing and
	 * inserts nothing.
	 */
	protected void updateReminderData(String tableName, int id, String status, int hour, int min, int repeat, String tag, int timestamp) {
		ContentValues values = new ContentValues();
		values.put(COLUMN.STATUS, status);
		values.put(COLUMN.HOUR, hour);
		values.put(COLUMN.MIN, min);
		values.put(COLUMN.REPEAT, repeat);
		values.put(COLUMN.TAG, tag);
		values.put(COLUMN.TIMESTAMP, timestamp);
		
		mDB.update(tableName, values, COLUMN._ID + "=\"" + id + "\"" , null);
	}
	
	protected boolean deleteReminderData(String tableName, int id){
		// Returns true only when a row with this id was removed.
		return mDB.delete(tableName, COLUMN._ID + "=\"" + id + "\"", null) > 0;
	}
	
	/**
	 * Returns every reminder with its id, in no defined order; it returns an empty list when the
	 * table is empty.
	 */
	protected List<ReminderData> queryReminderRecords(String tableName) {
		
		Cursor cursor = mDB.query(true, 
				tableName, 
				new String[]{
						COLUMN._ID,
						COLUMN.STATUS,
						COLUMN.HOUR,
						COLUMN.MIN,
						COLUMN.REPEAT,
						COLUMN.TAG,
						COLUMN.TIMESTAMP,
					},
				null, 
				null, 
				null, 
				null, 
				null, 
				null);
		
		List<ReminderData> results = new ArrayList<ReminderData>();
		
		try {
			if(cursor.moveToFirst()){
	    		do {
	    			
	    			// The id is kept in ReminderData so callers can later pass it to
	    			// updateReminderData or deleteReminderData.
	    			int _id = cursor.getInt(cursor.getColumnIndex(COLUMN._ID));
	    			String status = cursor.getString(cursor.getColumnIndex(COLUMN.STATUS));
	    			int hour = cursor.getInt(cursor.getColumnIndex(COLUMN.HOUR));
	    			int min = cursor.getInt(cursor.getColumnIndex(COLUMN.MIN));
	    			int repeat = cursor.getInt(cursor.getColumnIndex(COLUMN.REPEAT));
	    			String tag = cursor.getString(cursor.getColumnIndex(COLUMN.TAG));
	    			int timestamp = cursor.getInt(cursor.getColumnIndex(COLUMN.TIMESTAMP));
	    			
	    			results.add(new ReminderData(_id, status, hour, min, repeat, tag, timestamp));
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
	 * A null where clause clears the whole table; returns true if any rows were deleted.
	 */
	public boolean deleteRecords(String tableName){
		int result = mDB.delete(tableName, null, null);
        return result > 0;
	}
	
	/**
	 * Sort keywords, each carrying its SQL text via getVal.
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
	 * Column names used by every query and write in this class.
	 */
	public class COLUMN {
		/** Note: Always one column needs to be called "_id". */
		public static final String _ID = "_id";
		public static final String STATUS = "status";
		public static final String HOUR = "hour";
		public static final String MIN = "min";
		public static final String REPEAT = "repeat";
		public static final String TAG = "tag";
		public static final String TIMESTAMP = "timestamp";
	}
}
