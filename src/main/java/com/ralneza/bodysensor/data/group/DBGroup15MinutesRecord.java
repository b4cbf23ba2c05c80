/*
 * Holds only the table name and its creation SQL; the shared parent code does the reads and writes
 * once given TABLE. The columns created here must therefore stay in step with the user's
 * DB15MinutesRecord table.
 */
package com.ralneza.bodysensor.data.group;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DB15MinutesRecord;

/**
 * The group members' 15-minute move counts in table DB15MinutesRecord_Group,
 * with the columns of the user's table.
 */
public class DBGroup15MinutesRecord extends DB15MinutesRecord {
    public static final String TABLE = "DB15MinutesRecord_Group";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE DB15MinutesRecord_Group (_id INTEGER PRIMARY KEY,deviceMac TEXT NOT NULL,date INTEGER,move INTEGER);");
    }
}
