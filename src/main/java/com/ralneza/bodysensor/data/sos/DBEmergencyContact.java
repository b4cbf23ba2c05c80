/*
 * Stores emergency contacts in a SQLite table, grouped by profile id. createTable builds the
 * schema, and init must run once with an open database before getInstance returns anything but
 * null. save sends new records (_Id of -1) to create and existing ones to update, and
 * queryByProfileId and hasContactWithProfileId read rows back.
 */
package com.ralneza.bodysensor.data.sos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DBProgramData;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DBEmergencyContact {
	public class COLUMN {
		public static final String _ID          = "_id";
		public static final String PROFILE_ID   = "profileId";
		public static final String NAME         = "name";
		public static final String EMAIL        = "email";
		public static final String PHONE        = "phone";
	}
	
	public static final String TABLE   = "DBEmergencyContact";
	public static void createTable(SQLiteDatabase db) 
	{
		// An INTEGER PRIMARY KEY column aliases SQLite's rowid, so the id is assigned on insert.
		// Name, email and phone must be non-null, which the empty-string defaults of
		// EmergencyContactData satisfy.
		String qs = "CREATE TABLE " + TABLE + " ("
				+ COLUMN._ID + " INTEGER PRIMARY KEY,"
				+ COLUMN.PROFILE_ID + " INTEGER,"
				+ COLUMN.NAME + " TEXT NOT NULL,"
				+ COLUMN.EMAIL + " TEXT NOT NULL,"
				+ COLUMN.PHONE + " TEXT NOT NULL"
				+ ");";
		db.execSQL(qs);
	}
	
	/**
	 * Columns are read back by name through getColumnIndex, so this order does not matter to the
	 * reader.
	 */
	public static final String[] PROJECTION = new String[] {
		COLUMN._ID,
		COLUMN.PROFILE_ID,
		COLUMN.NAME,
		COLUMN.EMAIL,
		COLUMN.PHONE, 
	};
	
    private static DBEmergencyContact sManager;
	
	public static synchronized DBEmergencyContact getInstance() {
		return sManager;
	}
	
	public static void init(SQLiteDatabase db) {
		// Only the first call creates the instance, and later calls with another database are
		// ignored until releaseInstance clears it.
		if (sManager == null) {
			sManager = new DBEmergencyContact(db);
		}
	}
	
	/**
	 * Although this is an instance method, it clears the static reference, so getInstance returns
	 * null until init runs again.
	 */
	public void releaseInstance()
	{
		sManager = null;
	}
	
	protected DBProgramData mPD;
	protected SQLiteDatabase mDB;
	private DBEmergencyContact(SQLiteDatabase db)
	{
		mDB = db;
	}
	
	public boolean save(EmergencyContactData d)
	{
		boolean result = false;
		// An _Id of -1 marks a record that has never been stored.
		if (d._Id == -1L) {
			result = create(d);
		} else {
			result = update(d);
		}
		return result;
	}
	
	public boolean create(EmergencyContactData d)
	{
		if (d._Id != -1L)
			return false;
		
		ContentValues cv = new ContentValues();
		// _Id is left out so SQLite picks it. The new row id is not written back into d, so a
		// later save of the same object takes the create path again.
		cv.put(COLUMN.PROFILE_ID, d.profileId);
		cv.put(COLUMN.NAME,       d.name);
		cv.put(COLUMN.EMAIL,      d.email);
		cv.put(COLUMN.PHONE,      d.phone);
		
		try {
			// SQLiteDatabase.insert returns -1 on failure, and the positive check turns that into
			// false.
			long id = mDB.insert(TABLE, null, cv);
			if (id > 0) return true;
		} catch (Exception e) {
			Timber.e(e.getMessage());
		}
		return false;
	}
	
	public boolean update(EmergencyContactData d)
	{
		if (d._Id == -1L) 
			return false;
		
		// Built by concatenating the numeric id, so no bind arguments are needed.
		String where = COLUMN._ID + "=" + d._Id;
		ContentValues cv = new ContentValues();
		cv.put(COLUMN.PROFILE_ID, d.profileId);
		cv.put(COLUMN.NAME,       d.name);
		cv.put(COLUMN.EMAIL,      d.email);
		cv.put(COLUMN.PHONE,      d.phone);
		
		try {
			// Zero affected rows, when no row has this id, gives false.
			int rows = mDB.update(TABLE, cv, where, null);
			if (rows > 0) return true;
		} catch (Exception e) {
			Timber.e(e.getMessage());
		}
		return false;
	}
	
	public List<EmergencyContactData> queryByProfileId(long profileId) 
	{
		List<EmergencyContactData> datas = new ArrayList<EmergencyContactData>();
		
		String where = COLUMN.PROFILE_ID + "=" + profileId;
		Cursor c = null;
		try {
			// Distinct query with no ordering, so the row order is whatever SQLite returns.
			c = mDB.query(
				true,
				TABLE,
				PROJECTION,
				where,
				null, 
				null, 
				null,
				null,
				null);
			
			// No match yields an empty list. On an exception, the rows read so far are returned,
			// and the finally block closes the cursor either way.
			if (c.moveToFirst()) {
				do {
					EmergencyContactData d = new EmergencyContactData();
					d._Id = c.getLong(c.getColumnIndex(COLUMN._ID));
					d.profileId = c.getLong(c.getColumnIndex(COLUMN.PROFILE_ID));
					d.name      = c.getString(c.getColumnIndex(COLUMN.NAME));
					d.email     = c.getString(c.getColumnIndex(COLUMN.EMAIL));
					d.phone     = c.getString(c.getColumnIndex(COLUMN.PHONE));
					datas.add(d);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close(); 
		}
		return datas;
	}
	
	public boolean hasContactWithProfileId(long profileId)
	{
		// Counts only rows with a non-empty name and phone for this profile, while email may be
		// empty.
		String where = COLUMN.PROFILE_ID + "=" + profileId + " AND ";
		where += COLUMN.NAME + "!=\"\" AND ";
		where += COLUMN.PHONE + "!=\"\"";
		// Not wrapped in try, so a query failure propagates to the caller, unlike the other
		// methods here.
		Cursor c = mDB.query(
				true, 
				TABLE, 
				new String[] {COLUMN._ID},
				where,
				null, null, null, null, null);
		
		int count = c.getCount();
		c.close();
		
		return (count > 0 ? true : false);
	}
}
