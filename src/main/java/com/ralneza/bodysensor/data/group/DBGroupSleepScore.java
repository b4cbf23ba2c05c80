/*
 * Names and creates the group sleep-score table for the inherited record logic, which is given
 * TABLE.
 */
package com.ralneza.bodysensor.data.group;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DBDailySleepScoreRecord;

/**
 * The group members' daily sleep scores in table DBDailySleepScoreRecord_Group,
 * with the columns of the user's table.
 */
public class DBGroupSleepScore extends DBDailySleepScoreRecord {
    public static final String TABLE = "DBDailySleepScoreRecord_Group";

    public static void createTable(SQLiteDatabase db) {
        // score is REAL so fractional scores survive, while duration and timesWoke are whole
        // numbers.
        db.execSQL("CREATE TABLE DBDailySleepScoreRecord_Group (_id INTEGER PRIMARY KEY,deviceMac TEXT NOT NULL,date INTEGER,score REAL,duration INTEGER,timesWoke INTEGER);");
    }
}
