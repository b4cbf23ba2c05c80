/*
 * Declares the group sleep table and its creation SQL; the inherited DBSleepLog methods do the
 * work when given TABLE. Its columns must match those DBSleepLog reads and writes.
 */
package com.ralneza.bodysensor.data.group;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DBSleepLog;

/**
 * The group members' sleep sessions in table DBSleepLog_Group,
 * with the columns of the user's table.
 */
public class DBGroupSleepLog extends DBSleepLog {
    public static final String TABLE = "DBSleepLog_Group";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE DBSleepLog_Group (_id INTEGER PRIMARY KEY,deviceMac TEXT NOT NULL,date INTEGER,startTime INTEGER,stopTime INTEGER);");
    }
}
