/*
 * Static helpers over DBGroup with no state of their own; each call takes the database.
 * insertGroup writes a GroupData, and queryGroup rebuilds one from the row with the given id.
 */
package com.ralneza.bodysensor.data.group;

import android.content.ContentValues;
import android.database.Cursor;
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

    /** Stores the group's kind and name; returns its id, or -1 if the insert fails. */
    public static long insertGroup(SQLiteDatabase db, GroupData group) {
        ContentValues values = new ContentValues();
        // Only kind and name are written. School, class, goal_type and daily_goal stay NULL in a
        // freshly inserted row.
        values.put("group_kind", group.group_kind.getValue());
        values.put("name", group.name);
        return db.insert(TABLE, null, values);
    }

    /** Returns null when no group has this id. */
    public static GroupData queryGroup(SQLiteDatabase db, long groupId) {
        // A null projection fetches every column; the values are then looked up by name.
        Cursor cursor = db.query(TABLE, null, "group_id=?", new String[]{String.valueOf(groupId)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) return null;
            GroupData group = new GroupData();
            // The id comes from the argument, since the row matched it.
            group.group_Id = groupId;
            // The stored int goes back to the enum through getTypeOfValue, the reverse of getValue
            // in insertGroup.
            group.group_kind = GroupKind.getTypeOfValue(cursor.getInt(cursor.getColumnIndex("group_kind")));
            group.name = cursor.getString(cursor.getColumnIndex("name"));
            return group;
        } finally {
            // The finally also closes the cursor on the early null return.
            cursor.close();
        }
    }
}
