/*
 * Names the group hourly table and creates it; reading and writing come from the inherited
 * hourly-record logic given TABLE. The columns must match the user's hourly table.
 */
package com.ralneza.bodysensor.data.group;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DBHourlyRecord;

/**
 * The group members' hourly steps and energy in table DBHourlyRecord_Group,
 * with the columns of the user's table.
 */
public class DBGroupHourlyRecord extends DBHourlyRecord {
    public static final String TABLE = "DBHourlyRecord_Group";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE DBHourlyRecord_Group (_id INTEGER PRIMARY KEY,deviceMac TEXT NOT NULL,date INTEGER,step INTEGER,energy INTEGER);");
    }
}
