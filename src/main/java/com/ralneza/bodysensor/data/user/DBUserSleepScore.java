/*
 * Holds one process-wide accessor for the user's daily sleep scores, each tied to a device MAC and
 * day, with score, duration and wake count. init must run before getInstance returns non-null;
 * save, range query and deletes go to the DBDailySleepScoreRecord parent with this table's name.
 */
package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DBDailySleepScoreRecord;
import com.ralneza.bodysensor.data.DSleepData;
import com.ralneza.bodysensor.util.UtilCalendar;

import java.util.Date;
import java.util.List;

/**
 * The user's daily sleep scores in table DBDailySleepScoreRecord. Every method passes TABLE to
 * the shared parent logic.
 */
public class DBUserSleepScore extends DBDailySleepScoreRecord {
    public static final String TABLE = "DBDailySleepScoreRecord";
    private static DBUserSleepScore sManager = null;

    public static void createTable(SQLiteDatabase db) {
        // score is the one REAL column, so fractional scores keep their fraction; duration and
        // timesWoke are integers.
        db.execSQL("CREATE TABLE DBDailySleepScoreRecord (_id INTEGER PRIMARY KEY,deviceMac TEXT NOT NULL,date INTEGER,score REAL,duration INTEGER,timesWoke INTEGER);");
    }

    private DBUserSleepScore(SQLiteDatabase db) {
        mDB = db;
    }

    public static synchronized DBUserSleepScore getInstance() {
        return sManager;
    }

    public static void init(SQLiteDatabase db) {
        if (sManager == null) {
            sManager = new DBUserSleepScore(db);
        }
    }

    public void releaseInstance() {
        sManager = null;
    }

    /**
     * The day comes in as a UtilCalendar here, while querySleepScores takes a Date range.
     */
    public void saveSleepScore(String deviceMac, UtilCalendar date, double score, int duration, int timesWoke) {
        saveSleepScore(TABLE, deviceMac, date, score, duration, timesWoke);
    }

    public List<DSleepData> querySleepScores(String deviceMac, Date fromDate, Date toDate) {
        return querySleepScores(TABLE, deviceMac, fromDate, toDate);
    }

    /**
     * Removes only the given device's score for that one day; deleteSleepScores removes all of
     * that device's scores.
     */
    public void deleteSleepScore(String deviceMac, UtilCalendar date) {
        deleteSleepScore(TABLE, deviceMac, date);
    }

    public boolean deleteSleepScores(String deviceMac) {
        return deleteRecords(TABLE, deviceMac);
    }
}
