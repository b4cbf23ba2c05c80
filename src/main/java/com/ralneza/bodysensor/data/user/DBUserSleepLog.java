/*
 * Holds one process-wide accessor for the user's sleep sessions, each tied to a device MAC with a
 * day and start and stop times. init must run before getInstance returns non-null; saves, day
 * queries and deletes then go to the DBSleepLog parent with this table's name.
 */
package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DBSleepLog;
import com.ralneza.bodysensor.data.SleepLogData;
import com.ralneza.bodysensor.util.UtilCalendar;

import java.util.Date;
import java.util.List;

/**
 * The user's sleep sessions in table DBSleepLog. Every method passes TABLE to the shared parent
 * logic.
 */
public class DBUserSleepLog extends DBSleepLog {
    public static final String TABLE = "DBSleepLog";
    private static DBUserSleepLog sManager = null;

    public static void createTable(SQLiteDatabase db) {
        // date is stored apart from startTime, so the day a session is filed under is whatever the
        // caller passes, not derived here.
        db.execSQL("CREATE TABLE DBSleepLog (_id INTEGER PRIMARY KEY,deviceMac TEXT NOT NULL,date INTEGER,startTime INTEGER,stopTime INTEGER);");
    }

    private DBUserSleepLog(SQLiteDatabase db) {
        mDB = db;
    }

    public static synchronized DBUserSleepLog getInstance() {
        return sManager;
    }

    public static void init(SQLiteDatabase db) {
        // Later calls keep the first database until releaseInstance clears the field.
        if (sManager == null) {
            sManager = new DBUserSleepLog(db);
        }
    }

    public void releaseInstance() {
        sManager = null;
    }

    public void saveSleepLog(String deviceMac, Date date, Date startTime, Date stopTime) {
        saveSleepLog(TABLE, deviceMac, date, startTime, stopTime);
    }

    public List<SleepLogData> querySleepLogs(String deviceMac, UtilCalendar day) {
        return querySleepLogs(TABLE, deviceMac, day);
    }

    /**
     * Removes one session by row id, whereas deleteSleepLogs drops every session of a device.
     */
    public void deleteSleepLog(long id) {
        deleteSleepLog(TABLE, id);
    }

    public boolean deleteSleepLogs(String deviceMac) {
        return deleteRecords(TABLE, deviceMac);
    }
}
