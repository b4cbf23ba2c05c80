/*
 * Stores and reads sleep sessions for the table name each subclass passes in, all through mDB.
 * saveSleepLog upserts: it first rewrites the day and stop of the row with the same device and
 * start, and inserts only when nothing matched. querySleepLogs reads one device's sessions for a
 * day. The two deletes remove rows either by row id or by device.
 */
package com.ralneza.bodysensor.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sleep sessions per device: the day the session belongs to (its first second) and its start and
 * stop. A day may hold several sessions. mDB must be set before use, and the table is chosen per
 * call.
 */
public class DBSleepLog {
    protected SQLiteDatabase mDB;

    public class COLUMN {
        public final static String DEVICE_MAC = "deviceMac";
        public final static String _ID = "_id";
        public final static String DATE = "date";
        public final static String START_TIME = "startTime";
        public final static String STOP_TIME = "stopTime";
    }

    /** A session is known by its start; saving it again replaces its day and stop. */
    protected void saveSleepLog(String tableName, String deviceMac, Date date, Date startTime, Date stopTime) {
        // The start time in unix seconds is the match key. It is kept as a string for the where
        // arguments and parsed back to a long when inserting, so the column still gets an integer.
        String[] args = {deviceMac, String.valueOf(UtilTime.getUnixTime(startTime))};
        ContentValues v = new ContentValues();
        // Every date is cut to the first second of its day, so any moment within a day yields the
        // same key, and querySleepLogs can match it with a plain equality.
        v.put(COLUMN.DATE, new UtilCalendar(date).getFirstSecondBDay().getUnixTime());
        v.put(COLUMN.STOP_TIME, UtilTime.getUnixTime(stopTime));
        // update returns the number of rows it changed. 0 means no row has this device and start
        // yet, so the session is inserted. If several rows match, all of them get the new day and
        // stop.
        if (mDB.update(tableName, v, COLUMN.DEVICE_MAC + "=? AND " + COLUMN.START_TIME + "=?", args) == 0) {
            // Device and start are added only for the insert; on update the where clause already
            // fixes them.
            v.put(COLUMN.DEVICE_MAC, deviceMac);
            v.put(COLUMN.START_TIME, Long.parseLong(args[1]));
            mDB.insert(tableName, null, v);
        }
    }

    /** The sessions of the day that starts at day, earliest start first. */
    protected List<SleepLogData> querySleepLogs(String tableName, String deviceMac, UtilCalendar day) {
        // The columns are read below by position (0 to 3), so this order and the reads must change
        // together.
        Cursor cursor = mDB.query(tableName, new String[]{COLUMN._ID, COLUMN.DATE, COLUMN.START_TIME, COLUMN.STOP_TIME},
                COLUMN.DEVICE_MAC + "=? AND " + COLUMN.DATE + "=?",
                new String[]{deviceMac, String.valueOf(day.getFirstSecondBDay().getUnixTime())},
                null, null, COLUMN.START_TIME + " ASC");
        List<SleepLogData> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(new SleepLogData(cursor.getLong(0), new UtilCalendar(cursor.getLong(1)),
                        new UtilCalendar(cursor.getLong(2)), new UtilCalendar(cursor.getLong(3))));
            }
        } finally {
            // Closing in finally releases the cursor even if building a row throws.
            cursor.close();
        }
        return list;
    }

    protected void deleteSleepLog(String tableName, long id) {
        mDB.delete(tableName, COLUMN._ID + "=?", new String[]{String.valueOf(id)});
    }

    public boolean deleteRecords(String tableName, String deviceMac) {
        // True only when at least one row went; an unknown device gives false.
        return mDB.delete(tableName, COLUMN.DEVICE_MAC + "=?", new String[]{deviceMac}) > 0;
    }
}
