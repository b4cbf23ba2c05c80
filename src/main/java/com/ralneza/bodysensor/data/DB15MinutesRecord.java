/*
 * Inserts or updates, and reads, per-slot move counts in a table the caller names. Rows are keyed
 * by band address and the slot's unix time, so the same code serves any table with these columns.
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
 * The band's move count per device and 15-minute slot; sleep is scored from it. mDB must be set
 * before use, and the table is chosen per call.
 */
public class DB15MinutesRecord {
    protected SQLiteDatabase mDB;

    public class COLUMN {
        public final static String DEVICE_MAC = "deviceMac";
        public final static String _ID = "_id";
        public final static String DATE = "date";
        public final static String MOVE = "move";
    }

    /** Saving a slot again replaces its move count. */
    protected void save15MinutesMove(String tableName, String deviceMac, Date date, int move) {
        // The slot time is converted to unix time once and reused, as a string for the where
        // clause and parsed back to a long so that the inserted column holds a number.
        String[] args = {deviceMac, String.valueOf(UtilTime.getUnixTime(date))};
        ContentValues v = new ContentValues();
        v.put(COLUMN.MOVE, move);
        // update returns the number of rows changed; 0 means the band has no row for this slot
        // yet, so a row is inserted.
        if (mDB.update(tableName, v, COLUMN.DEVICE_MAC + "=? AND " + COLUMN.DATE + "=?", args) == 0) {
            v.put(COLUMN.DEVICE_MAC, deviceMac);
            v.put(COLUMN.DATE, Long.parseLong(args[1]));
            mDB.insert(tableName, null, v);
        }
    }

    /** Slots inside the inclusive range, oldest first, each with level UNKNOWN. */
    protected List<SleepMoveData> query15MinutesMoves(String tableName, String deviceMac, Date fromDate, Date toDate) {
        // A day queried from 00:00 to 23:45 can return up to 96 slots.
        Cursor cursor = mDB.query(tableName, new String[]{COLUMN.DATE, COLUMN.MOVE},
                COLUMN.DEVICE_MAC + "=? AND " + COLUMN.DATE + " BETWEEN ? AND ?",
                new String[]{deviceMac, String.valueOf(UtilTime.getUnixTime(fromDate)), String.valueOf(UtilTime.getUnixTime(toDate))},
                null, null, COLUMN.DATE + " ASC");
        List<SleepMoveData> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Column 0 is the date and column 1 the move count, in the order of the
                // projection.
                list.add(new SleepMoveData(new UtilCalendar(cursor.getLong(0)), cursor.getInt(1)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public boolean deleteRecords(String tableName, String deviceMac) {
        // Returns false when the band had no rows.
        return mDB.delete(tableName, COLUMN.DEVICE_MAC + "=?", new String[]{deviceMac}) > 0;
    }
}
