/*
 * Stores and reads one device's exercise samples (step, heart rate, distance, speed, a time-date
 * string and a seconds count) in an SQLite table whose name each caller passes in. Writes go
 * through insertBioExerciseData, which always appends, or saveGoMoreData, which first looks for a
 * row matching every column and then inserts or updates. Reads share getSelection, which keeps one
 * device's rows whose date lies inclusively between two bounds. Row queries sort by date through
 * getOrder, while queryHrm runs a single SQL aggregate over the same filter.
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

import timber.log.Timber;

public class DBGoMoreDataRecord {
    /**
     * Every query and write here goes through this handle. It is not assigned in this class, so it
     * must be set before any method is called, or each call throws a NullPointerException.
     */
    protected SQLiteDatabase mDB;

    /**
     * These names serve both as ContentValues keys and inside the raw selection strings, so each
     * table passed in must use exactly these column names.
     */
    public class COLUMN {
        public final static String DEVICE_MAC = "deviceMac";
        public final static String _ID = "_id";
        public final static String DATE = "date";
        public final static String STEP = "step";
        public final static String HEART_RATE = "heart_rate";
        public final static String DISTANCE = "distance";
        public final static String TIME_DATE = "time_date";
        public final static String SPEED = "speed";
        public final static String SECOND = "second";
    }

    /**
     * Sort direction for row queries; getOrder appends the keyword to the date column, so ASC
     * yields "date ASC".
     */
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
     * No lookup precedes the insert, unlike saveGoMoreData, so repeating a call with the same
     * values stores a second identical row.
     */
    protected void insertBioExerciseData(String tableName, String deviceMac, Date date, int step, int heart_rate, String distance, int speed, String time_date, int second) {
        ContentValues v = new ContentValues();
        v.put(COLUMN.DEVICE_MAC, deviceMac);
        v.put(COLUMN.DATE, UtilTime.getUnixTime(date.getTime()));
        v.put(COLUMN.STEP, step);
        v.put(COLUMN.HEART_RATE, heart_rate);
        v.put(COLUMN.DISTANCE, distance);
        v.put(COLUMN.SPEED, speed);
        v.put(COLUMN.TIME_DATE, time_date);
        v.put(COLUMN.SECOND, second);
        mDB.insert(tableName, null, v);
    }

    /**
     * Inserts or updates one sample: the date passes through UtilCalendar, the selection requires
     * every column to match, and the number of matching rows chooses between insert and update.
     */
    protected void saveGoMoreData(String tableName, String deviceMac, Date date, int step, int heart_rate, String distance, int speed, String time_date, int second) {
        UtilCalendar utilCalendar = new UtilCalendar(date);

        ContentValues v = new ContentValues();
        v.put(COLUMN.DEVICE_MAC, deviceMac);
        v.put(COLUMN.DATE, UtilTime.getUnixTime(utilCalendar.getTime()));
        v.put(COLUMN.STEP, step);
        v.put(COLUMN.HEART_RATE, heart_rate);
        v.put(COLUMN.DISTANCE, distance);
        v.put(COLUMN.SPEED, speed);
        v.put(COLUMN.TIME_DATE, time_date);
        v.put(COLUMN.SECOND, second);

        // Only the MAC, distance and time-date are ? placeholders, in the same order as
        // selectionArgs; the numeric values are written into the string. Because all eight columns
        // must match, a sample that differs in any field finds no row and is inserted as a new
        // one. For example, heart rate 91 instead of 90 at the same date and step counts as a
        // different sample.
        String selection = COLUMN.DEVICE_MAC + "=?"
                + " AND " + COLUMN.DATE + "=\"" + Long.toString(utilCalendar.getUnixTime()) + "\""
                + " AND " + COLUMN.STEP + "=\"" + step + "\""
                + " AND " + COLUMN.HEART_RATE + "=\"" + heart_rate + "\""
                + " AND " + COLUMN.DISTANCE + "=?"
                + " AND " + COLUMN.SPEED + "=\"" + speed + "\""
                + " AND " + COLUMN.TIME_DATE + "=?"
                + " AND " + COLUMN.SECOND + "=\"" + second + "\"";
        String[] selectionArgs = new String[]{
                String.valueOf(deviceMac), String.valueOf(distance), String.valueOf(time_date)};

        // The query is distinct and selects only the MAC, which every matching row shares, so the
        // count is 0 or 1 however many rows match.
        Cursor cursor = mDB.query(true, tableName,
                new String[]{COLUMN.DEVICE_MAC},
                selection, selectionArgs, null, null, null, null);
        int total = cursor.getCount();
        cursor.close();

        // With no match a new row is inserted. Otherwise the update uses the same selection and
        // arguments, so every row that matched is rewritten.
        if (total == 0) {
            if (mDB.insert(tableName, null, v) == -1)
                Timber.e("Could not save MinutesStepData");
        } else {
            if (total > 1)
                Timber.e("!! Assume that there is at most one row !!");
            mDB.update(tableName, v, selection, selectionArgs);
        }
    }

    /**
     * Returns the device's samples dated within the inclusive range, sorted by date in the given
     * direction. The query is distinct, so rows equal in all eight selected columns come back
     * once, and no match gives an empty list rather than null.
     */
    protected List<BioGoMoreData> queryGoMoreDataRecords(String tableName, String deviceMac, Date fromDate, Date toDate, ORDER order) {
        Cursor cursor = mDB.query(true, tableName, new String[] {
                        DBGoMoreDataRecord.COLUMN.DEVICE_MAC,
                        DBGoMoreDataRecord.COLUMN.DATE,
                        DBGoMoreDataRecord.COLUMN.STEP,
                        DBGoMoreDataRecord.COLUMN.HEART_RATE,
                        DBGoMoreDataRecord.COLUMN.DISTANCE,
                        DBGoMoreDataRecord.COLUMN.SPEED,
                        DBGoMoreDataRecord.COLUMN.TIME_DATE,
                        DBGoMoreDataRecord.COLUMN.SECOND
                },
                getSelection(fromDate, toDate),
                new String[]{String.valueOf(deviceMac)}, null, null, getOrder(order), null);

        List<BioGoMoreData> GoMoreDataList = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    // The variable holds the stored date value, which UtilTime.getMillisecond
                    // converts before it becomes a Date.
                    long milliseconds = cursor.getLong(cursor.getColumnIndex(DBGoMoreDataRecord.COLUMN.DATE));
                    int step = cursor.getInt(cursor.getColumnIndex(COLUMN.STEP));
                    int heart_rate = cursor.getInt(cursor.getColumnIndex(COLUMN.HEART_RATE));
                    String distance = cursor.getString(cursor.getColumnIndex(COLUMN.DISTANCE));
                    String time_date = cursor.getString(cursor.getColumnIndex(COLUMN.TIME_DATE));
                    int second = cursor.getInt(cursor.getColumnIndex(COLUMN.SECOND));
                    int speed = cursor.getInt(cursor.getColumnIndex(COLUMN.SPEED));
                    // The constructor takes speed after second, unlike the column order, so the
                    // arguments here follow the constructor, not the query.
                    GoMoreDataList.add(new BioGoMoreData(
                            new Date(UtilTime.getMillisecond(milliseconds)), step, heart_rate ,distance ,time_date ,second ,speed));

                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when reading a column throws.
            if (cursor != null) cursor.close();
        }

        return GoMoreDataList;
    }

    /**
     * AVG produces a real value, and queryHrm reads it with getInt, which drops the fraction.
     * Readings of 70 and 75 average 72.5 and return 72.
     */
    protected int queryAvgGoMoreDataHrm(String tableName, String deviceMac, Date fromDate, Date toDate) {
        return queryHrm(tableName, deviceMac, fromDate, toDate,
                String.format("AVG(%s)", COLUMN.HEART_RATE));
    }

    protected int queryMaxGoMoreDataHrm(String tableName, String deviceMac, Date fromDate, Date toDate) {
        return queryHrm(tableName, deviceMac, fromDate, toDate,
                String.format("MAX(%s)", COLUMN.HEART_RATE));
    }

    protected int queryMinGoMoreDataHrm(String tableName, String deviceMac, Date fromDate, Date toDate) {
        return queryHrm(tableName, deviceMac, fromDate, toDate,
                String.format("MIN(%s)", COLUMN.HEART_RATE));
    }

    /**
     * The helper works for any single aggregate expression, so here it takes the maximum of the
     * speed column.
     */
    protected int queryMaxGoMoreDataPace(String tableName, String deviceMac, Date fromDate, Date toDate) {
        return queryHrm(tableName, deviceMac, fromDate, toDate,
                String.format("MAX(%s)", COLUMN.SPEED));
    }

    /**
     * Runs one aggregate expression over the device and date filter and returns it as an int.
     * SQLite names an unaliased result column after its expression text, so the same string passed
     * as the column also finds it through getColumnIndex.
     */
    private int queryHrm(String tableName, String deviceMac, Date fromDate, Date toDate, String operatoin) {
        Cursor cursor = mDB.query(true, tableName, new String[]{operatoin},
                getSelection(fromDate, toDate),
                new String[]{String.valueOf(deviceMac)}, null, null, null, null);
        int value = 0;
        try {
            // An aggregate over no matching rows still returns one row holding NULL. The zero
            // default therefore stays only if the cursor itself is empty.
            if (cursor.moveToFirst())
                value = cursor.getInt(cursor.getColumnIndex(operatoin));
        } finally {
            if (cursor != null) cursor.close();
        }
        return value;
    }

    /**
     * Builds the ORDER BY clause; row queries always sort by the date column.
     */
    private String getOrder(ORDER order) {
        return COLUMN.DATE + ' ' + order.getVal();
    }

    // The device MAC is bound as the single selection argument.
    private String getSelection(Date fromDate, Date toDate) {
        // Both bounds are inclusive and are written into the string as the values getUnixTime
        // returns. A stored date equal to fromDate or toDate therefore falls inside the range.
        return new StringBuffer()
                .append(COLUMN.DEVICE_MAC).append("=?")
                .append(" AND ")
                .append(COLUMN.DATE).append(">=").append(UtilTime.getUnixTime(fromDate.getTime()))
                .append(" AND ")
                .append(COLUMN.DATE).append("<=").append(UtilTime.getUnixTime(toDate.getTime()))
                .toString();
    }

    /**
     * Removes every row of the device from the given table. Returns true only if at least one row
     * was deleted, so a device with no rows gives false.
     */
    public boolean deleteRecords(String tableName, String deviceMac) {
        int total = mDB.delete(tableName, COLUMN.DEVICE_MAC + "=?", new String[]{String.valueOf(deviceMac)});
        return total > 0;
    }
}
