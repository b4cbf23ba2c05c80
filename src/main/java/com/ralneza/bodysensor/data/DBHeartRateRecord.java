/*
 * Stores and reads one device's heart-rate readings keyed by date in an SQLite table named by each
 * caller. saveHeartRate looks up the device and date first and then inserts or updates, while
 * insertHeartRate always appends. Every read filters through getSelection on the device and an
 * inclusive date range. List and latest-reading queries sort by date through getOrder, aggregate
 * queries wrap the heart-rate column in MAX, MIN or AVG, and queryCountsWithCondition adds a
 * heart-rate band. mDB must be set before any call.
 */
package com.ralneza.bodysensor.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.heart.HeartRateData;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * This class is responsible for
 * saving, updating, and querying records from database.
 */
public class DBHeartRateRecord {
    /**
     * It is not assigned in this class, so it must be set before any method runs, or each call
     * throws a NullPointerException.
     */
    protected SQLiteDatabase mDB;

    /**
     * These names are used both as ContentValues keys and in raw SQL fragments, so each table
     * passed in must have exactly these columns.
     */
    public class COLUMN {
        public final static String DEVICE_MAC = "deviceMac";
        public final static String _ID = "_id";
        public final static String DATE = "date";
        public final static String HEART_RATE = "heartRate";

    }

    public enum ORDER {
        ASC("ASC"), DESC("DESC");
        private String mVal;

        ORDER(String val) {
            mVal = val;
        }

        public String getVal() {
            return mVal;
        }
    }

    /**
     * The insert is not preceded by a lookup, so calling this twice for the same device and date
     * leaves two rows.
     */
    protected void insertHeartRate(String tableName, String deviceMac, Date date, int heartRate) {
        ContentValues v = new ContentValues();
        v.put(COLUMN.DEVICE_MAC, deviceMac);
        v.put(COLUMN.DATE, UtilTime.getUnixTime(date.getTime()));
        v.put(COLUMN.HEART_RATE, heartRate);
        mDB.insert(tableName, null, v);
    }



    /**
     * The date passes through UtilCalendar, and the same getUnixTime value is both stored and
     * matched. A second save for the same device and date therefore rewrites the heart rate
     * instead of adding a row.
     */
    protected void saveHeartRate(String tableName, String deviceMac, Date date, int heartRate) {
        UtilCalendar utilCalendar = new UtilCalendar(date);
        ContentValues v = new ContentValues();
        v.put(COLUMN.DEVICE_MAC, deviceMac);
        v.put(COLUMN.DATE, utilCalendar.getUnixTime());
        v.put(COLUMN.HEART_RATE, heartRate);

        // The date is written into the string, leaving the MAC as the only placeholder, which
        // matches the single element of selectionArgs.
        String selection = COLUMN.DEVICE_MAC + "=?"
                + " AND " + COLUMN.DATE + "=\"" + Long.toString(utilCalendar.getUnixTime()) + "\"";
        String[] selectionArgs = new String[]{String.valueOf(deviceMac)};

        // The query is distinct and selects only the MAC, which all matches share, so the count is
        // 0 or 1 however many rows match.
        Cursor cursor = mDB.query(true, tableName,
                new String[]{COLUMN.DEVICE_MAC},
                selection, selectionArgs, null, null, null, null);
        int total = cursor.getCount();
        cursor.close();

        // With no match a row is inserted. Otherwise the update uses the same selection, so every
        // row for that device and date receives the new heart rate.
        if (total == 0) {
            if (mDB.insert(tableName, null, v) == -1)
                Timber.e("Could not save HeartRateData");
        } else {
            if (total > 1)
                Timber.e("!! Assume that there is at most one row !!");
            mDB.update(tableName, v, selection, selectionArgs);
        }
    }

    /**
     * The query is distinct over date and heart rate, so two readings with the same date and value
     * come back as one entry. No match yields an empty list.
     */
    protected List<HeartRateData> queryHeartRateRecords(String tableName, String deviceMac, Date fromDate, Date toDate, ORDER order) {
        Cursor cursor = mDB.query(true, tableName, new String[] {
                        DBHeartRateRecord.COLUMN.DATE,
                        DBHeartRateRecord.COLUMN.HEART_RATE
                },
                getSelection(fromDate, toDate),
                new String[]{String.valueOf(deviceMac)}, null, null, getOrder(order), null);

        List<HeartRateData> heartRateList = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    long milliseconds = cursor.getLong(
                            cursor.getColumnIndex(DBHeartRateRecord.COLUMN.DATE));
                    int heartRate = cursor.getInt(cursor.getColumnIndex(COLUMN.HEART_RATE));
                    heartRateList.add(new HeartRateData(
                            new Date(UtilTime.getMillisecond(milliseconds)), heartRate));

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }


        return heartRateList;
    }

    /**
     * For MAX, SQLite fills the bare date column from the row holding the maximum, so the result
     * also says when the peak occurred.
     */
    protected HeartRateData queryMaxHeartRate(String tableName, String deviceMac, Date fromDate, Date toDate) {
        return querySpecificHeartRate(tableName, deviceMac, fromDate, toDate,
                String.format("MAX(%s)", COLUMN.HEART_RATE));
    }

    /**
     * As with MAX, the bare date comes from the row holding the minimum value.
     */
    protected HeartRateData queryMinHeartRate(String tableName, String deviceMac, Date fromDate, Date toDate) {
        return querySpecificHeartRate(tableName, deviceMac, fromDate, toDate,
                String.format("MIN(%s)", COLUMN.HEART_RATE));
    }

    /**
     * For AVG, the bare date comes from an arbitrary matching row. getInt also drops the fraction,
     * so readings of 60 and 65 return 62.
     */
    protected HeartRateData queryAvgHeartRate(String tableName, String deviceMac, Date fromDate, Date toDate) {
        return querySpecificHeartRate(tableName, deviceMac, fromDate, toDate,
                String.format("AVG(%s)", COLUMN.HEART_RATE));
    }

    /**
     * The aggregate string doubles as the result column name, because SQLite names an unaliased
     * column after its expression text.
     */
    private HeartRateData querySpecificHeartRate(String tableName, String deviceMac, Date fromDate, Date toDate, String operatoin) {
        Cursor cursor = mDB.query(true, tableName, new String[]{COLUMN.DATE, operatoin},
                getSelection(fromDate, toDate),
                new String[]{String.valueOf(deviceMac)}, null, null, null, null);
        HeartRateData heartRateData = null;
        try {
            // An aggregate query returns one row even when nothing matches, so the null default
            // remains only if the cursor is empty.
            if (cursor.moveToFirst()) {
                long milliseconds = cursor.getLong(cursor.getColumnIndex(COLUMN.DATE));
                int heartRateVal = cursor.getInt(cursor.getColumnIndex(operatoin));
                heartRateData = new HeartRateData(new Date(UtilTime.getMillisecond(milliseconds)), heartRateVal);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return heartRateData;
    }

    /**
     * Sorting by date descending puts the latest reading in the range first, and only that row is
     * read.
     */
    protected HeartRateData queryLastHeartRateBetweenDate(String tableName, String deviceMac, Date fromDate, Date toDate) {
        Cursor cursor = mDB.query(true, tableName, new String[]{COLUMN.DATE, COLUMN.HEART_RATE},
                getSelection(fromDate, toDate),
                new String[]{String.valueOf(deviceMac)}, null, null, getOrder(ORDER.DESC), null);
        HeartRateData heartRateData;
        try {
            if (cursor.moveToFirst()) {
                long milliseconds = cursor.getLong(cursor.getColumnIndex(COLUMN.DATE));
                int heartRate = cursor.getInt(cursor.getColumnIndex(COLUMN.HEART_RATE));
                heartRateData = new HeartRateData(new Date(UtilTime.getMillisecond(milliseconds)), heartRate);
            } else {
                // With no readings in range the result is a heart rate of 0 dated toDate, so this
                // method never returns null.
                heartRateData = new HeartRateData(toDate, 0);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return heartRateData;
    }

    /**
     * Counts readings in the half-open band heartRateLower <= value < heartRateUpper. For example,
     * lower 100 and upper 120 counts values 100 through 119.
     */
    protected int queryCountsWithCondition(String tableName, String deviceMac, Date fromDate, Date toDate,
                                           int heartRateUpper, int heartRateLower) {
        StringBuffer condition = new StringBuffer();
        // Both limits go into the SQL as numbers, leaving the MAC as the only bound argument that
        // getSelection expects.
        condition.append(COLUMN.HEART_RATE).append(" < ").append(heartRateUpper)
                .append(" AND ")
                .append(COLUMN.HEART_RATE).append(" >= ").append(heartRateLower);
        String selection = getSelection(fromDate, toDate) + " AND " + condition.toString();
        // The distinct query selects only the date, so several readings sharing one date count
        // once.
        Cursor cursor = mDB.query(true, tableName,
                new String[]{COLUMN.DATE},
                selection,
                new String[]{String.valueOf(deviceMac)}, null, null, null, null);
        int total = cursor.getCount();
        cursor.close();
        return total;
    }

    private String getOrder(ORDER order) {
        return COLUMN.DATE + ' ' + order.getVal();
    }

    // The device MAC is bound as the single selection argument.
    private String getSelection(Date fromDate, Date toDate) {
        // Both bounds are inclusive, written as the values getUnixTime returns for fromDate and
        // toDate.
        return new StringBuffer()
                .append(COLUMN.DEVICE_MAC).append("=?")
                .append(" AND ")
                .append(COLUMN.DATE).append(">=").append(UtilTime.getUnixTime(fromDate.getTime()))
                .append(" AND ")
                .append(COLUMN.DATE).append("<=").append(UtilTime.getUnixTime(toDate.getTime()))
                .toString();
    }

    /**
     * Deletes all of the device's rows from the given table. Returns true only if at least one row
     * was removed.
     */
    public boolean deleteRecords(String tableName, String deviceMac) {
        int total = mDB.delete(tableName, COLUMN.DEVICE_MAC + "=?", new String[]{String.valueOf(deviceMac)});
        return total > 0;
    }

}
