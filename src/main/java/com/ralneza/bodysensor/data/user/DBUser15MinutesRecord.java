/*
 * Singleton over the user's table. init stores the database in the parent's mDB field through the
 * private constructor, on its first call only. getInstance hands out that instance, and
 * releaseInstance drops it so a later init can bind a new database.
 */
package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DB15MinutesRecord;
import com.ralneza.bodysensor.data.SleepMoveData;

import java.util.Date;
import java.util.List;

/**
 * The user's 15-minute move counts in table DB15MinutesRecord. Every method passes TABLE to the
 * shared parent logic.
 */
public class DBUser15MinutesRecord extends DB15MinutesRecord {
    public static final String TABLE = "DB15MinutesRecord";
    private static DBUser15MinutesRecord sManager = null;

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE DB15MinutesRecord (_id INTEGER PRIMARY KEY,deviceMac TEXT NOT NULL,date INTEGER,move INTEGER);");
    }

    private DBUser15MinutesRecord(SQLiteDatabase db) {
        mDB = db;
    }

    public static synchronized DBUser15MinutesRecord getInstance() {
        return sManager;
    }

    /**
     * A later call with another database keeps the first instance.
     */
    public static void init(SQLiteDatabase db) {
        if (sManager == null) {
            sManager = new DBUser15MinutesRecord(db);
        }
    }

    /**
     * Until init runs again, getInstance returns null.
     */
    public void releaseInstance() {
        sManager = null;
    }

    public void save15MinutesMove(String deviceMac, Date date, int move) {
        save15MinutesMove(TABLE, deviceMac, date, move);
    }

    public List<SleepMoveData> query15MinutesMoves(String deviceMac, Date fromDate, Date toDate) {
        return query15MinutesMoves(TABLE, deviceMac, fromDate, toDate);
    }

    /**
     * Removes every row of this device through the parent's deleteRecords and returns its result.
     */
    public boolean delete15MinutesRecords(String deviceMac) {
        return deleteRecords(TABLE, deviceMac);
    }
}
