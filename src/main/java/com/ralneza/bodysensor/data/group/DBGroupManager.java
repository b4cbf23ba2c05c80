package com.ralneza.bodysensor.data.group;

import android.database.sqlite.SQLiteDatabase;

/**
 * The groups, one row per GroupData; group_kind and goal_type hold the enums' values.
 */
public class DBGroupManager {
    public static final String TABLE = "DBGroup";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE DBGroup (group_id INTEGER PRIMARY KEY,group_kind INTEGER NOT NULL,name TEXT NOT NULL,"
                + "school TEXT,class TEXT,goal_type INTEGER,daily_goal INTEGER);");
    }
}
