/*
 * Singleton that appends SOS rows. init wraps the given database on its first call only.
 * getInstance returns that instance, or null before init and after releaseInstance. save inserts
 * one row per call, with the time stored in unix seconds.
 */
package com.ralneza.bodysensor.data.sos;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.util.UtilTime;

import java.util.Date;

/**
 * SOS history: one row each time a band raised an SOS.
 */
public class DBSOSRecordManager {
    public class COLUMN {
        public static final String _ID = "_id";
        public static final String DEVICE_MAC = "deviceMac";
        public static final String DATE = "date";
    }

    public static final String TABLE = "DBSOSHistory";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE DBSOSHistory (_id INTEGER PRIMARY KEY,deviceMac TEXT NOT NULL,date INTEGER);");
    }

    private static DBSOSRecordManager sManager;

    public static synchronized DBSOSRecordManager getInstance() {
        return sManager;
    }

    public static void init(SQLiteDatabase db) {
        if (sManager == null) {
            sManager = new DBSOSRecordManager(db);
        }
    }

    public void releaseInstance() {
        sManager = null;
    }

    protected SQLiteDatabase mDB;

    private DBSOSRecordManager(SQLiteDatabase db) {
        mDB = db;
    }

    /**
     * insert returns the new row id, or -1 on failure, so a positive id means success. Nothing is
     * deduplicated: two saves with the same device and time give two rows.
     */
    public boolean save(String deviceMac, Date date) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN.DEVICE_MAC, deviceMac);
        cv.put(COLUMN.DATE, UtilTime.getUnixTime(date));
        return mDB.insert(TABLE, null, cv) > 0;
    }
}
