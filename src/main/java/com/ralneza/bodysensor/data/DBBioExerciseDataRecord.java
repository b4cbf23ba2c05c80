/*
 * Stores and reads per-device exercise samples, each a date, a speed and an hrm value, in a SQLite
 * table named by the caller, through the shared mDB handle that must be open before any call.
 * Writes are either a plain insert or an insert-or-update keyed on all four fields. Reads filter
 * by device and an inclusive date range from getSelection, and return either a date-ordered sample
 * list or one aggregate from queryHrm. Dates are converted by UtilTime on the way in and back to
 * milliseconds on the way out.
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

public class DBBioExerciseDataRecord {

    /**
     * Not assigned in this class, yet every method uses it.
     */
    protected SQLiteDatabase mDB;

    public enum ORDER {
        ASC("ASC"), DESC("DESC");

        private String val;

        ORDER(String s) {
            val = s;
        }

        public String getVal() {
            return val;
        }
    }

    /**
     * Shared column names; any table passed as tableName must have them.
     */
    public class COLUMN {

        public static final String _ID = "_id";
        public static final String DEVICE_MAC = "deviceMac";
        public static final String DATE = "date";
        public static final String SPEED = "speed";
        public static final String HRM = "hrm";
    }

    /**
     * There is no existence check, so repeating the same arguments stores duplicate rows.
     */
    protected void insertBioExerciseData(String tableName, String deviceMac, Date date, int speed, int hrm) {

        final ContentValues values = new ContentValues();
        values.put(COLUMN.DEVICE_MAC, deviceMac);
        values.put(COLUMN.DATE, UtilTime.getUnixTime(date.getTime()));
        values.put(COLUMN.SPEED, speed);
        values.put(COLUMN.HRM, hrm);

        mDB.insert(tableName, null, values);
    }

    protected void saveBioExerciseData(String tableName, String deviceMac, Date date, int speed, int hrm) {
        UtilCalendar utilCalendar = new UtilCalendar(date);

        final ContentValues values = new ContentValues();
        values.put(COLUMN.DEVICE_MAC, deviceMac);
        values.put(COLUMN.DATE, UtilTime.getUnixTime(utilCalendar.getTime()));
        values.put(COLUMN.SPEED, speed);
        values.put(COLUMN.HRM, hrm);

        // A row counts as present only when device, date, speed and hrm all match, so a new speed
        // or hrm at the same date adds a second row rather than replacing the first.
        final String selection = COLUMN.DEVICE_MAC + "=?"
                + " AND "
                + COLUMN.DATE + "=\"" + Long.toString(utilCalendar.getUnixTime()) + "\""
                + " AND "
                + COLUMN.SPEED + "=\"" + speed + "\""
                + " AND "
                + COLUMN.HRM + "=\"" + hrm + "\"";
        final String[] selectionArgs = new String[]{deviceMac};

        Cursor cursor = mDB.query(true, tableName, new String[]{COLUMN.DEVICE_MAC}, selection, selectionArgs, null, null, null, null);
        int dataCount = cursor.getCount();
        cursor.close();
        if (0 == dataCount) {
            if (-1 == mDB.insert(tableName, null, values)) {
                Timber.e("Could not save MinutesStepData");
            }
        } else {

            // Extra matches are only logged; the update then rewrites every matching row.
            if (dataCount > 1) {
                Timber.e("!! Assume that there is at most one row !!");
            }

            mDB.update(tableName, values, selection, selectionArgs);
        }
    }

    protected int queryAvgBioExerciseHrm(String tableName, String deviceMac, Date startDate, Date endDate) {
        // With hrm values 70 and 71, the average 70.5 is read back through getInt in queryHrm,
        // giving 70.
        return queryHrm(tableName, deviceMac, startDate, endDate, String.format("AVG(%s)", COLUMN.HRM));
    }

    protected int queryMaxBioExerciseHrm(String tableName, String deviceMac, Date startDate, Date endDate) {
        return queryHrm(tableName, deviceMac, startDate, endDate, String.format("MAX(%s)", COLUMN.HRM));
    }

    protected int queryMinBioExerciseHrm(String tableName, String deviceMac, Date startDate, Date endDate) {
        return queryHrm(tableName, deviceMac, startDate, endDate, String.format("MIN(%s)", COLUMN.HRM));
    }

    protected int queryMaxBioExercisePace(String tableName, String deviceMac, Date startDate, Date endDate) {
        // Reuses queryHrm on the speed column; queryHrm accepts any aggregate expression, not just
        // ones over hrm.
        return queryHrm(tableName, deviceMac, startDate, endDate, String.format("MAX(%s)", COLUMN.SPEED));
    }

    /**
     * columnName is a full expression such as MAX(hrm), and getColumnIndex finds it because SQLite
     * names an unaliased result column after its expression text. The 0 default remains only when
     * the cursor has no first row.
     */
    private int queryHrm(String tableName, String deviceMac, Date startDate, Date endDate, String columnName) {
        final Cursor cursor = mDB.query(true, tableName, new String[]{columnName}, getSelection(startDate, endDate),
                new String[]{deviceMac}, null, null, null, null);

        int hrm = 0;

        try {

            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(columnName);
                hrm = cursor.getInt(index);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hrm;
    }

    protected List<BioExerciseData> queryBioExerciseDataRecords(String tableName, String deviceMac, Date startDate, Date endDate, ORDER order) {

        // The distinct flag collapses samples identical in all four columns into one list entry.
        final Cursor cursor = mDB.query(true, tableName, new String[]{
                        COLUMN.DEVICE_MAC,
                        COLUMN.DATE,
                        COLUMN.SPEED,
                        COLUMN.HRM},
                getSelection(startDate, endDate),
                new String[]{deviceMac}, null, null, getOrder(order), null);

        List<BioExerciseData> exerciseDataList = new ArrayList<>();
        try {

            if (cursor.moveToFirst()) {
                do {
                    int index = cursor.getColumnIndex(COLUMN.DATE);
                    long timeUnix = cursor.getLong(index);

                    index = cursor.getColumnIndex(COLUMN.SPEED);
                    final int speed = cursor.getInt(index);

                    index = cursor.getColumnIndex(COLUMN.HRM);
                    final int hrm = cursor.getInt(index);

                    // The stored date is turned back into milliseconds with
                    // UtilTime.getMillisecond, the counterpart of getUnixTime used when writing.
                    BioExerciseData exerciseData = new BioExerciseData(new Date(UtilTime.getMillisecond(timeUnix)), speed, hrm);

                    exerciseDataList.add(exerciseData);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return exerciseDataList;
    }

    private String getOrder(ORDER order) {
        // A null order throws here, since val is read directly.
        return COLUMN.DATE + " " + order.val;
    }

    // The device MAC is bound as the single selection argument.
    private String getSelection(Date startDate, Date endDate) {
        // Both bounds are inclusive, so samples stamped exactly at startDate or endDate are
        // returned. The converted bounds go into the SQL text as literal numbers.
        return new StringBuffer()
                .append(COLUMN.DEVICE_MAC)
                .append("=?")
                .append(" AND ")
                .append(COLUMN.DATE)
                .append(">=")
                .append(UtilTime.getUnixTime(startDate.getTime()))
                .append(" AND ")
                .append(COLUMN.DATE)
                .append("<=")
                .append(UtilTime.getUnixTime(endDate.getTime()))
                .toString();
    }

    /**
     * Deletes every row of the device in that table and returns true only if at least one was
     * removed.
     */
    public boolean deleteRecords(String tableName, String deviceMac) {
        return mDB.delete(tableName, COLUMN.DEVICE_MAC + "=?", new String[]{deviceMac}) > 0;
    }
}
