/*
 * Stores raw sensor records (status, time, data string and index) and reads back all records for
 * one exact time as BioHrvRawData. saveRawData looks for a row equal on all four columns and
 * inserts it only when none exists. queryBioHrvRecords turns a Date into the stored time value
 * through UtilCalendar and matches it with equality, not a range. mDB must be set before any call.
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

public class DBRawDataRecord {

	protected SQLiteDatabase mDB;
	
	/**
	 * Appends a row without looking for an existing one.
	 */
	protected void insertRawData(String tableName,String status,Date date, String datastring, int dataindex) {
		ContentValues values = new ContentValues();
		values.put(COLUMN.STATUS, status);
		values.put(COLUMN.DATE, UtilTime.getUnixTime(date.getTime()));
		values.put(COLUMN.DATA_STRING, datastring);
		values.put(COLUMN.DATA_INDEX, dataindex);
		
		mDB.insert(tableName, null, values);
	}
	
	protected void saveRawData(String tableName,String status, Date date, String datastring, int dataindex) {
		
		// The lookup key comes from UtilCalendar while the written date comes from UtilTime, so a
		// repeated save finds the earlier row only when both give the same number for this date.
		UtilCalendar calendar = new UtilCalendar(date);
		
		ContentValues values = new ContentValues();
		values.put(COLUMN.STATUS, status);
		values.put(COLUMN.DATE, UtilTime.getUnixTime(date.getTime()));
		values.put(COLUMN.DATA_STRING, datastring);
		values.put(COLUMN.DATA_INDEX, dataindex);
		
		// check parameters
		String selection = DBRawDataRecord.COLUMN.STATUS + "=? AND " +
							DBRawDataRecord.COLUMN.DATE + "=\"" + Long.toString(calendar.getUnixTime()) + "\" AND " +
							DBRawDataRecord.COLUMN.DATA_STRING + "=? AND " +
							DBRawDataRecord.COLUMN.DATA_INDEX + "=\"" + dataindex + "\"";
		// Status and data string are bound; the date and index are embedded in the selection as
		// quoted literals.
		String[] selectionArgs = new String[]{ String.valueOf(status), String.valueOf(datastring) };
		
		Cursor cursor = mDB.query(true, tableName, 
				new String[]{DBRawDataRecord.COLUMN.DATA_INDEX },
				selection, selectionArgs, null, null, null, null);
		
		int recordCounts = cursor.getCount();
		cursor.close();
		
		// The selection covers every written column, so the update branch writes identical values
		// and repeated saves of the same record do not add rows.
		if (recordCounts == 0) {
			long result = mDB.insert(tableName, null, values);
			if( result == -1){
				Timber.e("Could not save RawData");
			}
		} else {
			if(recordCounts > 1){
				Timber.e("!! Assume that there is at most one row (RawData)!!");
			}
			mDB.update(tableName, values, selection, selectionArgs);
		}
	}
	
	/**
	 * Returns every row whose date equals the calendar value for this date, unsorted; it returns
	 * an empty list when none match.
	 */
	protected List<BioHrvRawData> queryBioHrvRecords(String tableName, Date date) {
		
		UtilCalendar calendar = new UtilCalendar(date);
		
		Cursor cursor = mDB.query(true, 
				tableName, 
				new String[]{
						COLUMN.STATUS,
						COLUMN.DATE,
						COLUMN.DATA_STRING,
						COLUMN.DATA_INDEX
					},
				getSelection(Long.toString(calendar.getUnixTime())), 
				null, 
				null, 
				null, 
				null, 
				null);
		
		List<BioHrvRawData> results = new ArrayList<BioHrvRawData>();
		
		try {
			if(cursor.moveToFirst()){
	    		do {
	    			
	    			String status = cursor.getString(cursor.getColumnIndex(COLUMN.STATUS));
	    			int recordDate = cursor.getInt(cursor.getColumnIndex(COLUMN.DATE));
	    			String datastring = cursor.getString(cursor.getColumnIndex(COLUMN.DATA_STRING));
	    			int dataindex = cursor.getInt(cursor.getColumnIndex(COLUMN.DATA_INDEX));
	    			
	    			results.add(new BioHrvRawData(status, recordDate, datastring, dataindex));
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
	 * Produces "date ASC" or "date DESC" from DBBioHrvRecord.ORDER's value.
	 */
	private String getOrder(DBBioHrvRecord.ORDER asc) {
		String order = new StringBuffer()
						.append(COLUMN.DATE)
						.append(" ")
						.append(asc.getVal())
						.toString();
		
		return order;
	}

	/**
	 * Builds an equality filter with the value quoted, for example date="V" for a time value V.
	 */
	private String getSelection(String date) {
		return new StringBuffer()
			.append(COLUMN.DATE)
			.append("=")
			.append("\"")
			.append(date)
			.append("\"")
			.toString();
	}
		
	/**
	 * Sort keywords used to build ORDER BY strings.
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
	 * A null where clause deletes every row in the table; returns true if any were removed.
	 */
	public boolean deleteRecords(String tableName){
		int result = mDB.delete(tableName, null, null);
        return result > 0;
	}
	
	/**
	 * Column names shared by all queries in this class.
	 */
	public class COLUMN {
		/** Note: Always one column needs to be called "_id". */
		public static final String _ID = "_id";
		public static final String STATUS = "status";
		public static final String DATE = "date";
		public static final String DATA_STRING = "datastring";
		public static final String DATA_INDEX = "dataindex";
	}
}
