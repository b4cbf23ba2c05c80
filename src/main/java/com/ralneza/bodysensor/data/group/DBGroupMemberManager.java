/*
 * Static helpers over DBGroupMember that build on DBUserProfile for the shared profile columns.
 * createTable appends the group fields to PROFILE_COLUMNS. toValues extends DBUserProfile.toValues
 * with them, and queryMembers reads them after DBUserProfile.readProfile. Insert, update and both
 * queries share these converters, so a new member column must be added to createTable, toValues
 * and queryMembers together.
 */
package com.ralneza.bodysensor.data.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.user.DBUserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of the groups: the profile columns of DBProfile plus the group and school fields.
 */
public class DBGroupMemberManager {
    public static final String TABLE = "DBGroupMember";

    public class Column {
        public static final String _ID = "_id";
        public static final String GROUP_ID = "group_id";
        public static final String SCHOOL_ID = "school_id";
        public static final String EMAIL = "email";
        public static final String SEAT_NUMBER = "seat_number";
        public static final String IS_SYNCED = "is_synced";
    }

    public static void createTable(SQLiteDatabase db) {
        // is_synced defaults to 0, so a row inserted without it reads back as not synced.
        db.execSQL("CREATE TABLE DBGroupMember (_id INTEGER PRIMARY KEY," + DBUserProfile.PROFILE_COLUMNS
                + ",group_id INTEGER,school_id TEXT,email TEXT,seat_number INTEGER,is_synced INTEGER DEFAULT 0);");
    }

    /**
     * Used by both insert and update, so an update rewrites every column from the object,
     * including fields the caller never set.
     */
    private static ContentValues toValues(GroupMemberData member) {
        ContentValues values = DBUserProfile.toValues(member);
        values.put(Column.GROUP_ID, member.group_Id);
        values.put(Column.SCHOOL_ID, member.school_Id);
        values.put(Column.EMAIL, member.email);
        values.put(Column.SEAT_NUMBER, member.seatNumber);
        // The boolean is stored as 1 or 0 in SQLite and turned back by the != 0 test in
        // queryMembers.
        values.put(Column.IS_SYNCED, member.isSynced);
        return values;
    }

    /** Returns the new member's id, or -1 if the insert fails. */
    public static long insertMember(SQLiteDatabase db, GroupMemberData member) {
        return db.insert(TABLE, null, toValues(member));
    }

    public static boolean updateMember(SQLiteDatabase db, GroupMemberData member) {
        // Matches on _Id; an _Id with no row changes nothing and returns false.
        return db.update(TABLE, toValues(member), Column._ID + "=?", new String[]{String.valueOf(member._Id)}) > 0;
    }

    /** Returns null when no member has this id. */
    public static GroupMemberData queryMember(SQLiteDatabase db, long memberId) {
        // _id is the primary key, so the list holds at most one member.
        List<GroupMemberData> members = queryMembers(db, Column._ID, memberId);
        return members.isEmpty() ? null : members.get(0);
    }

    /** The group's members in the order they were added. */
    public static List<GroupMemberData> queryGroupMembers(SQLiteDatabase db, long groupId) {
        return queryMembers(db, Column.GROUP_ID, groupId);
    }

    /**
     * The column name is pasted into the selection while the id is bound as an argument, so
     * callers pass only Column constants. Ordering by _ID gives the order rows were added. No
     * match gives an empty list.
     */
    private static List<GroupMemberData> queryMembers(SQLiteDatabase db, String column, long id) {
        List<GroupMemberData> members = new ArrayList<>();
        Cursor cursor = db.query(TABLE, null, column + "=?", new String[]{String.valueOf(id)}, null, null, Column._ID);
        try {
            while (cursor.moveToNext()) {
                GroupMemberData member = new GroupMemberData();
                DBUserProfile.readProfile(cursor, member);
                // The group fields are read by name after readProfile has filled the shared
                // profile fields.
                member.group_Id = cursor.getLong(cursor.getColumnIndex(Column.GROUP_ID));
                member.school_Id = cursor.getString(cursor.getColumnIndex(Column.SCHOOL_ID));
                member.email = cursor.getString(cursor.getColumnIndex(Column.EMAIL));
                member.seatNumber = cursor.getInt(cursor.getColumnIndex(Column.SEAT_NUMBER));
                member.isSynced = cursor.getInt(cursor.getColumnIndex(Column.IS_SYNCED)) != 0;
                members.add(member);
            }
        } finally {
            cursor.close();
        }
        return members;
    }
}
