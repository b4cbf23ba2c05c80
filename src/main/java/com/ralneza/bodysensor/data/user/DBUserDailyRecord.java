/*
 * Holds one process-wide accessor for the user's daily step, energy and goal rows, each tied to a
 * device MAC and an integer date. createTable builds the table, init must run before getInstance
 * returns anything but null, and the save, query and delete calls each forward to the
 * DBDailyRecord parent with this table's name.
 */
package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DBDailyRecord;
import com.ralneza.bodysensor.data.activity.DailyRecordData;

import java.util.Date;
import java.util.List;

/**
 * The user's daily steps and energy in table DBDailyRecord. Every method passes TABLE to the
 * shared parent logic.
 */
public class DBUserDailyRecord extends DBDailyRecord {
    public static final String TABLE = "DBDailyRecord";
    private static DBUserDailyRecord sManager = null;

    public static void createTable(SQLiteDatabase db) {
        // goal sits beside step and energy here, unlike the hourly table, so each daily row keeps
        // the goal passed to saveDailyRecord with it.
        db.execSQL("CREATE TABLE DBDailyRecord (_id INTEGER PRIMARY KEY,deviceMac TEXT NOT NULL,date INTEGER,step INTEGER,energy INTEGER,goal INTEGER);");
    }

    private DBUserDailyRecord(SQLiteDatabase db) {
        mDB = db;
    }

    public static synchronized DBUserDailyRecord getInstance() {
        return sManager;
    }

    public static void init(SQLiteDatabase db) {
        // Later calls keep the first database; only after releaseInstance clears the field does
        // the next init bind a new one.
        if (sManager == null) {
            sManager = new DBUserDailyRecord(db);
        }
    }

    public void releaseInstance() {
        sManager = null;
    }

    public void saveDailyRecord(String deviceMac, Date date, int step, int energy, int goal) {
        saveDailyRecord(TABLE, deviceMac, date, step, energy, goal);
    }

    public List<DailyRecordData> queryDailyRecords(String deviceMac, Date fromDate, Date toDate, double strideCm, double weightKg) {
        return queryDailyRecords(TABLE, deviceMac, fromDate, toDate, strideCm, weightKg);
    }

    public boolean deleteDailyRecords(String deviceMac) {
        return deleteRecords(TABLE, deviceMac);
    }
}
