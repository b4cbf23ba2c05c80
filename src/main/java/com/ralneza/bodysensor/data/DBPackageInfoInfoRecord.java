/*
 * Keeps a table of package names. Each operation first runs a distinct query on the name, and the
 * result decides whether to insert or update, report presence, or delete. The name is both the
 * only stored value and the lookup key. Results are returned as PackageInfoInfoData in query
 * order, which is unspecified, and mDB must be assigned before use.
 */
package com.ralneza.bodysensor.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DBPackageInfoInfoRecord {

	protected SQLiteDatabase mDB;
	
	/**
	 * Since the name is the only column written and also the match key, the update branch writes
	 * the same value back, and a name saved here is stored only once.
	 */
	protected void savePackageInfoInfData(String tableName, String packagename){
		ContentValues values = new ContentValues();
		
		values.put(COLUMN.PACKAGENAME, packagename);
		
		// check parameters
		String selection = DBPackageInfoInfoRecord.COLUMN.PACKAGENAME + "=?";
		String[] selectionArgs = new String[]{ String.valueOf(packagename) };
		
		// Only the count is needed, so the cursor is closed before any write.
		Cursor cursor = mDB.query(true, tableName, 
				new String[]{DBPackageInfoInfoRecord.COLUMN.PACKAGENAME },
				selection, selectionArgs, null, null, null, null);
		
		int recordCounts = cursor.getCount();
		cursor.close();
		
		if (recordCounts == 0) {
			long result = mDB.insert(tableName, null, values);
			if( result == -1){
				Timber.e("Could not save ApplicationInfoDate");
			}
		} else {
			if(recordCounts > 1){
				Timber.e("!! Assume that there is at most one row !!");
			}
			mDB.update(tableName, values, selection, selectionArgs);
		}
	}
	
	/**
	 * Lists every stored name with no filter and no ORDER BY; _ID is in the distinct projection,
	 * so rows with equal names but different ids each appear.
	 */
	protected List<PackageInfoInfoData> queryPackageInfoInfRecords(String tableName) {
		Cursor cursor = mDB.query(true, 
				tableName, 
				new String[]{
						COLUMN._ID,
						COLUMN.PACKAGENAME
					},
					null, 
				null, 
				null, 
				null, 
				null, 
				null);
		
		List<PackageInfoInfoData> results = new ArrayList<PackageInfoInfoData>();
		
		try {
		if(cursor.moveToFirst()){
    		do {
    			
    			String packageName = cursor.getString(cursor.getColumnIndex(COLUMN.PACKAGENAME));
    			results.add(new PackageInfoInfoData(packageName));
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
	 * Returns true when at least one row has this exact name, false otherwise.
	 */
	protected boolean queryPackageInfoInfRecord(String tableName, String packagename) {
	
		ContentValues values = new ContentValues();
		
		values.put(COLUMN.PACKAGENAME, packagename);//package name is the key
		
		// check parameters
		String selection = DBPackageInfoInfoRecord.COLUMN.PACKAGENAME + "=?";
		
		Cursor cursor = mDB.query(true, tableName, 
				new String[]{DBPackageInfoInfoRecord.COLUMN.PACKAGENAME },
				selection, new String[]{ String.valueOf(packagename) }, null, null, null, null);
		
		int recordCounts = cursor.getCount();
		cursor.close();//close this cursor
		if (recordCounts == 0) {//no data in the database
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Deletes only when the name exists; the delete then removes every row with that name.
	 */
	protected void deletePackageInfoInfData(String tableName, String packagename){
		// check parameters
		String selection = DBPackageInfoInfoRecord.COLUMN.PACKAGENAME + "=?";
		String[] selectionArgs = new String[]{ String.valueOf(packagename) };
		
		Cursor cursor = mDB.query(true, tableName, 
				new String[]{DBPackageInfoInfoRecord.COLUMN.PACKAGENAME },
				selection, selectionArgs, null, null, null, null);
		
		int recordCounts = cursor.getCount();
		cursor.close();//close this cursor
		if (recordCounts != 0) {
			mDB.delete(tableName, selection, selectionArgs);
			
		}
	}

/**
 * Column names shared by all queries in this class.
 */
public class COLUMN {
		/** Note: Always one column needs to be called "_id". */
		public static final String _ID = "_id";
		public static final String PACKAGENAME = "packageName";
	}
}
