/*
 * Maps ProfileData to and from rows of the profile table and keeps one accessor for it. toValues
 * and readProfile are static, so any code with a ContentValues or a cursor over these columns can
 * use them without an instance. loadPrimaryProfile reads through readProfile; saveProfile writes
 * through toValues, choosing insert or update by the profile's _Id. init must run before
 * getInstance returns anything but null.
 */
package com.ralneza.bodysensor.data.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.ProfileData;

/**
 * The user's profiles in table DBProfile, with lastMinutesSyncDate of migration 011 and
 * restingHeartRate of 017. The primary profile is the row with isPrimaryProfile 1.
 */
public class DBUserProfile {
    public static final String TABLE = "DBProfile";
    private static DBUserProfile sManager = null;
    /**
     * The database handed to init; every query and write goes through it.
     */
    protected SQLiteDatabase mDB;

    public class COLUMN {
        public final static String _ID = "_id";
        public final static String NAME = "name";
        public final static String GENDER = "gender";
        public final static String BIRTHDAY = "birthday";
        public final static String HEIGHT = "height";
        public final static String WEIGHT = "weight";
        public final static String STRIDE = "stride";
        public final static String PHOTO = "photo";
        public final static String SLEEP_LOG_BEGIN = "sleepLogBegin";
        public final static String SLEEP_LOG_END = "sleepLogEnd";
        public final static String AGE = "age";
        public final static String GOAL = "goal";
        public final static String TARGET_DEVICE_MAC = "targetDeviceMac";
        public final static String IS_PRIMARY_PROFILE = "isPrimaryProfile";
        public final static String RESTING_HEART_RATE = "restingHeartRate";
    }

    /** The profile columns, shared with DBGroupMember. */
    public static final String PROFILE_COLUMNS = "name TEXT NOT NULL DEFAULT '',gender INTEGER,birthday INTEGER,"
            + "height REAL,weight REAL,stride REAL,photo BLOB,sleepLogBegin INTEGER,sleepLogEnd INTEGER,age INTEGER,goal INTEGER,"
            + "targetDeviceMac TEXT NOT NULL DEFAULT '',isPrimaryProfile INTEGER DEFAULT 0,restingHeartRate INTEGER DEFAULT 72";

    /**
     * Only this table appends lastMinutesSyncDate after the shared profile columns.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE DBProfile (_id INTEGER PRIMARY KEY," + PROFILE_COLUMNS
                + ",lastMinutesSyncDate TEXT NOT NULL DEFAULT '');");
    }

    private DBUserProfile(SQLiteDatabase db) {
        mDB = db;
    }

    public static synchronized DBUserProfile getInstance() {
        return sManager;
    }

    public static void init(SQLiteDatabase db) {
        if (sManager == null) {
            sManager = new DBUserProfile(db);
        }
    }

    public void releaseInstance() {
        sManager = null;
    }

    /**
     * _id and lastMinutesSyncDate are never put, so an update leaves both untouched and an insert
     * gets its _id from SQLite.
     */
    public static ContentValues toValues(ProfileData p) {
        ContentValues v = new ContentValues();
        v.put(COLUMN.NAME, p.name);
        v.put(COLUMN.GENDER, p.gender);
        v.put(COLUMN.BIRTHDAY, p.birthday);
        v.put(COLUMN.HEIGHT, p.height);
        v.put(COLUMN.WEIGHT, p.weight);
        v.put(COLUMN.STRIDE, p.stride);
        v.put(COLUMN.PHOTO, p.photo);
        v.put(COLUMN.SLEEP_LOG_BEGIN, p.sleepLogBegin);
        v.put(COLUMN.SLEEP_LOG_END, p.sleepLogEnd);
        v.put(COLUMN.AGE, p.age);
        v.put(COLUMN.GOAL, p.goal);
        v.put(COLUMN.TARGET_DEVICE_MAC, p.targetDeviceMac);
        v.put(COLUMN.IS_PRIMARY_PROFILE, p.isPrimaryProfile);
        v.put(COLUMN.RESTING_HEART_RATE, p.restingHeartRate);
        return v;
    }

    /**
     * Reads the cursor's current row, so the caller positions it first. Every column named here
     * must be in the cursor, since getColumnIndex gives -1 for a missing one; lastMinutesSyncDate
     * is not read.
     */
    public static void readProfile(Cursor c, ProfileData p) {
        p._Id = c.getLong(c.getColumnIndex(COLUMN._ID));
        p.name = c.getString(c.getColumnIndex(COLUMN.NAME));
        p.gender = c.getInt(c.getColumnIndex(COLUMN.GENDER));
        p.birthday = c.getLong(c.getColumnIndex(COLUMN.BIRTHDAY));
        p.height = c.getDouble(c.getColumnIndex(COLUMN.HEIGHT));
        p.weight = c.getDouble(c.getColumnIndex(COLUMN.WEIGHT));
        p.stride = c.getDouble(c.getColumnIndex(COLUMN.STRIDE));
        p.photo = c.getBlob(c.getColumnIndex(COLUMN.PHOTO));
        p.sleepLogBegin = c.getInt(c.getColumnIndex(COLUMN.SLEEP_LOG_BEGIN));
        p.sleepLogEnd = c.getInt(c.getColumnIndex(COLUMN.SLEEP_LOG_END));
        p.age = c.getInt(c.getColumnIndex(COLUMN.AGE));
        p.goal = c.getInt(c.getColumnIndex(COLUMN.GOAL));
        p.targetDeviceMac = c.getString(c.getColumnIndex(COLUMN.TARGET_DEVICE_MAC));
        p.isPrimaryProfile = c.getInt(c.getColumnIndex(COLUMN.IS_PRIMARY_PROFILE));
        p.restingHeartRate = c.getInt(c.getColumnIndex(COLUMN.RESTING_HEART_RATE));
    }

    /** Fills p from the primary profile row; returns false, leaving p alone, when there is none. */
    public boolean loadPrimaryProfile(ProfileData p) {
        // There is no ORDER BY, so if more than one row has the flag set, which one moveToFirst
        // lands on is not fixed by this query.
        Cursor c = mDB.query(TABLE, null, COLUMN.IS_PRIMARY_PROFILE + "=1", null, null, null, null);
        try {
            if (!c.moveToFirst()) return false;
            readProfile(c, p);
            return true;
        } finally {
            // The finally block closes the cursor on both the found and the not-found return.
            c.close();
        }
    }

    /** _Id -1 inserts the profile and sets _Id; any other _Id rewrites that row. */
    public void saveProfile(ProfileData p) {
        // SQLiteDatabase.insert returns -1 when the insert fails, so _Id then stays -1 and the
        // next save tries an insert again.
        if (p._Id == -1) {
            p._Id = mDB.insert(TABLE, null, toValues(p));
        } else {
            // An _Id that matches no row updates nothing and adds nothing.
            mDB.update(TABLE, toValues(p), COLUMN._ID + "=?", new String[]{String.valueOf(p._Id)});
        }
    }
}
