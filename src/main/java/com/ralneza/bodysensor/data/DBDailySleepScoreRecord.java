/*
 * Holds one sleep summary row per band and day and returns the rows as DSleepData. saveSleepScore
 * updates the day's row and inserts only when none matched, so scoring a day again replaces it.
 * querySleepScores reads by range, deleteSleepScore drops one day and deleteRecords drops every
 * day of a band. Saving and single-day deleting map their date to the first second of the day, so
 * any time within the day names the same row.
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
 * One sleep score per device and day (its first second), with the minutes slept and the times
 * woken, for the weekly, monthly and yearly sleep charts. mDB must be set before use, and the
 * table is chosen per call.
 */
public class DBDailySleepScoreRecord {
    protected SQLiteDatabase mDB;

    public class COLUMN {
        public final static String DEVICE_MAC = "deviceMac";
        public final static String _ID = "_id";
        public final static String DATE = "date";
        public final static String SCORE = "score";
        public final static String DURATION = "duration";
        public final static String TIMES_WOKE = "timesWoke";
    }

    /** Saving a day again replaces its score. */
    protected void saveSleepScore(String tableName, String deviceMac, UtilCalendar date, double score, int duration, int timesWoke) {
        // Computed once for both the update and the insert, so both name the same day.
        String[] args = {deviceMac, String.valueOf(date.getFirstSecondBDay().getUnixTime())};
        ContentValues v = new ContentValues();
        v.put(COLUMN.SCORE, score);
        v.put(COLUMN.DURATION, duration);
        v.put(COLUMN.TIMES_WOKE, timesWoke);
        // 0 rows updated means the day has no row yet; the key columns are added only for the
        // insert.
        if (mDB.update(tableName, v, COLUMN.DEVICE_MAC + "=? AND " + COLUMN.DATE + "=?", args) == 0) {
            v.put(COLUMN.DEVICE_MAC, deviceMac);
            // Parsed back from the selection string so the stored key is a number.
            v.put(COLUMN.DATE, Long.parseLong(args[1]));
            mDB.insert(tableName, null, v);
        }
    }

    /** Days inside the inclusive range, oldest first. */
    protected List<DSleepData> querySleepScores(String tableName, String deviceMac, Date fromDate, Date toDate) {
        // BETWEEN is inclusive at both ends and compares the stored day starts against the two
        // instants exactly as given.
        Cursor cursor = mDB.query(tableName, new String[]{COLUMN.DATE, COLUMN.SCORE, COLUMN.DURATION, COLUMN.TIMES_WOKE},
                COLUMN.DEVICE_MAC + "=? AND " + COLUMN.DATE + " BETWEEN ? AND ?",
                new String[]{deviceMac, String.valueOf(UtilTime.getUnixTime(fromDate)), String.valueOf(UtilTime.getUnixTime(toDate))},
                null, null, COLUMN.DATE + " ASC");
        List<DSleepData> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Indexes follow the projection: date, score, duration, timesWoke.
                list.add(new DSleepData(new UtilCalendar(cursor.getLong(0)), cursor.getDouble(1), cursor.getInt(2), cursor.getInt(3)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    protected void deleteSleepScore(String tableName, String deviceMac, UtilCalendar date) {
        // The day is reduced to its first second just as on save, so any time of that day finds
        // its row.
        mDB.delete(tableName, COLUMN.DEVICE_MAC + "=? AND " + COLUMN.DATE + "=?",
                new String[]{deviceMac, String.valueOf(date.getFirstSecondBDay().getUnixTime())});
    }

    /**
     * True when at least one row was removed.
     */
    public boolean deleteRecords(String tableName, String deviceMac) {
        return mDB.delete(tableName, COLUMN.DEVICE_MAC + "=?", new String[]{deviceMac}) > 0;
    }
}
