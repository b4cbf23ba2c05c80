/*
 * Stores and reads one device's step counts keyed by date in an SQLite table named by each caller.
 * saveMinutesMove checks for a row with the same device and date and then inserts or updates,
 * while insertMinutesMove always appends. Reads share getSelection's device and inclusive date
 * filter. queryMinutesMoveRecords lists rows sorted through getOrder, and querySumMinutesMove
 * totals the steps with SUM. mDB must be set before any call.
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

public class DBMinutesMoveRecord {
    /**
     * It is not assigned in this class, so it must be set before any method runs, or each call
     * throws a NullPointerException.
     */
    protected SQLiteDatabase mDB;

    public class COLUMN {
        public final static String DEVICE_MAC = "deviceMac";
        public final static String _ID = "_id";
        public final static String DATE = "date";
        public final static String STEP = "step";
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
     * Appends without a lookup, so repeating a call for the same device and date stores another
     * row.
     */
    protected void insertMinutesMove(String tableName, String deviceMac, Date date, int step) {
        ContentValues v = new ContentValues();
        v.put(COLUMN.DEVICE_MAC, deviceMac);
        v.put(COLUMN.DATE, UtilTime.getUnixTime(date.getTime()));
        v.put(COLUMN.STEP, step);
        mDB.insert(tableName, null, v);
    }

    /**
     * The UtilCalendar getUnixTime value is both stored and used in the lookup. A repeated save
     * for the same device and date therefore replaces the step count instead of adding a row.
     */
    protected void saveMinutesMove(String tableName, String deviceMac, Date date, int step) {
        UtilCalendar utilCalendar = new UtilCalendar(date);

        ContentValues v = new ContentValues();
        v.put(COLUMN.DEVICE_MAC, deviceMac);
        v.put(COLUMN.DATE, utilCalendar.getUnixTime());
        v.put(COLUMN.STEP, step);

        String selection = COLUMN.DEVICE_MAC + "=?"
                + " AND " + COLUMN.DATE + "=\"" + Long.toString(utilCalendar.getUnixTime()) + "\"";
        String[] selectionArgs = new String[]{String.valueOf(deviceMac)};

        // The query is distinct over the MAC, which every match shares, so the count is 0 or 1.
        // With no match a row is inserted; otherwise every matching row is updated.
        Cursor cursor = mDB.query(true, tableName,
                new String[]{COLUMN.DEVICE_MAC},
                selection, selectionArgs, null, null, null, null);
        int total = cursor.getCount();
        cursor.close();

        if (total == 0) {
            if (mDB.insert(tableName, null, v) == -1)
                Timber.e("Could not save MinutesMoveData");
        } else {
            if (total > 1)
                Timber.e("!! Assume that there is at most one row !!");
            mDB.update(tableName, v, selection, selectionArgs);
        }
    }

    /**
     * The query is distinct over date and step, so equal pairs come back once. Rows are sorted by
     * date in the given direction, and no match gives an empty list.
     */
    protected List<MinutesMoveData> queryMinutesMoveRecords(String tableName, String deviceMac, Date fromDate, Date toDate, ORDER order) {
        Cursor cursor = mDB.query(true, tableName, new String[] {
                        DBMinutesMoveRecord.COLUMN.DATE,
                        DBMinutesMoveRecord.COLUMN.STEP
                },
                getSelection(fromDate, toDate),
                new String[]{String.valueOf(deviceMac)}, null, null, getOrder(order), null);

        List<MinutesMoveData> minutesMoveData = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    // The stored date value goes through UtilTime.getMillisecond before it becomes
                    // a Date.
                    long milliseconds = cursor.getLong(cursor.getColumnIndex(DBMinutesMoveRecord.COLUMN.DATE));
                    int step = cursor.getInt(cursor.getColumnIndex(COLUMN.STEP));
                    minutesMoveData.add(new MinutesMoveData(
                            new Date(UtilTime.getMillisecond(milliseconds)), step));

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return minutesMoveData;
    }

    /**
     * Totals the step column over the range. The returned date comes from one of the summed rows,
     * which SQLite picks arbitrarily for a bare column beside SUM.
     */
    protected MinutesMoveData querySumMinutesMove(String tableName, String deviceMac, Date fromDate, Date toDate) {
        return querySpecificMinutesMove(tableName, deviceMac, fromDate, toDate,
                String.format("SUM(%s)", COLUMN.STEP));
    }

    /**
     * The aggregate string is also the result column name, since SQLite names an unaliased column
     * after its expression text.
     */
    private MinutesMoveData querySpecificMinutesMove(String tableName, String deviceMac, Date fromDate, Date toDate, String operatoin) {
        Cursor cursor = mDB.query(true, tableName, new String[]{COLUMN.DATE, operatoin},
                getSelection(fromDate, toDate),
                new String[]{String.valueOf(deviceMac)}, null, null, null, null);
        MinutesMoveData minutesMoveData = null;
        try {
            // SUM over no matching rows still returns one row holding NULL, so the null default
            // remains only if the cursor is empty.
            if (cursor.moveToFirst()) {
                long milliseconds = cursor.getLong(cursor.getColumnIndex(COLUMN.DATE));
                int sumStep = cursor.getInt(cursor.getColumnIndex(operatoin));
                minutesMoveData = new MinutesMoveData(new Date(UtilTime.getMillisecond(milliseconds)), sumStep);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return minutesMoveData;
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
