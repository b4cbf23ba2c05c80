/*
 * Holds one process-wide accessor for the user's hourly step and energy rows, each tied to a
 * device MAC and an integer date. init must run before getInstance stops returning null; save,
 * query and delete then forward to the DBHourlyRecord parent with this table's name.
 */
package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DBHourlyRecord;
import com.ralneza.bodysensor.data.activity.HourlyRecordData;

import java.util.Date;
import java.util.List;

/**
 * The user's hourly steps and energy in table DBHourlyRecord. Every method passes TABLE to the
 * shared parent logic.
 */
public class DBUserHourlyRecord extends DBHourlyRecord {
    public static final String TABLE = "DBHourlyRecord";
    private static DBUserHourlyRecord sManager = null;

    public static void createTable(SQLiteDatabase db) {
        // No goal column here; only the daily table stores a goal per row.
        db.execSQL("CREATE TABLE DBHourlyRecord (_id INTEGER PRIMARY KEY,deviceMac TEXT NOT NULL,date INTEGER,step INTEGER,energy INTEGER);");
    }

    private DBUserHourlyRecord(SQLiteDatabase db) {
        mDB = db;
    }

    public static synchronized DBUserHourlyRecord getInstance() {
        return sManager;
    }

    public static void init(SQLiteDatabase db) {
        // Later calls keep the first database; releaseInstance clears the field so a following
        // init can bind another.
        if (sManager == null) {
            sManager = new DBUserHourlyRecord(db);
        }
    }

    public void releaseInstance() {
        sManager = null;
    }

    public void saveHourlyRecord(String deviceMac, Date date, int step, int energy) {
        saveHourlyRecord(TABLE, deviceMac, date, step, energy);
    }

    public List<HourlyRecordData> queryHourlyRecords(String deviceMac, Date fromDate, Date toDate, double strideCm, double weightKg) {
        return queryHourlyRecords(TABLE, deviceMac, fromDate, toDate, strideCm, weightKg);
    }

    public boolean deleteHourlyRecords(String deviceMac) {
        return deleteRecords(TABLE, deviceMac);
    }
}
