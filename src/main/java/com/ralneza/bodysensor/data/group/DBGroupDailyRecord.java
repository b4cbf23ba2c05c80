/*
 * Only names the group table and creates it; the inherited daily-record logic does the work when
 * handed TABLE. The columns must therefore match the user's daily table, goal included.
 */
package com.ralneza.bodysensor.data.group;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DBDailyRecord;

/**
 * The group members' daily steps and energy in table DBDailyRecord_Group,
 * with the columns of the user's table.
 */
public class DBGroupDailyRecord extends DBDailyRecord {
    public static final String TABLE = "DBDailyRecord_Group";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE DBDailyRecord_Group (_id INTEGER PRIMARY KEY,deviceMac TEXT NOT NULL,date INTEGER,step INTEGER,energy INTEGER,goal INTEGER);");
    }
}
