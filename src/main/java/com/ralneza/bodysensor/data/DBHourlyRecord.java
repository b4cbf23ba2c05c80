/*
 * Keeps one activity row per band and hour and returns the rows as HourlyRecordData.
 * saveHourlyRecord updates the hour's row and inserts only when none matched, so a resync of the
 * same hour replaces it. queryHourlyRecords reads by range and derives calories and distance from
 * the steps, and deleteRecords empties one band. The same mDB serves every call, with the table
 * named by the caller.
 */
package com.ralneza.bodysensor.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.activity.HourlyRecordData;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilFormula;
import com.ralneza.bodysensor.util.UtilTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Steps and energy per device and hour, keyed by the first second of the hour. mDB must be set
 * before use, and the table is chosen per call.
 */
public class DBHourlyRecord {
    protected SQLiteDatabase mDB;

    public class COLUMN {
        public final static String DEVICE_MAC = "deviceMac";
        public final static String _ID = "_id";
        public final static String DATE = "date";
        public final static String STEP = "step";
        public final static String ENERGY = "energy";
    }

    /** Saving an hour again replaces its steps and energy. */
    protected void saveHourlyRecord(String tableName, String deviceMac, Date date, int step, int energy) {
        // The key is computed once for both statements; a time such as 14:37 maps to the first
        // second of the 14:00 hour.
        String[] args = {deviceMac, String.valueOf(new UtilCalendar(date).getClearMinuteDay().getUnixTime())};
        ContentValues v = new ContentValues();
        v.put(COLUMN.STEP, step);
        v.put(COLUMN.ENERGY, energy);
        // 0 rows changed means the hour is new, so the key columns are added and the row is
        // inserted.
        if (mDB.update(tableName, v, COLUMN.DEVICE_MAC + "=? AND " + COLUMN.DATE + "=?", args) == 0) {
            v.put(COLUMN.DEVICE_MAC, deviceMac);
            // Parsed back from the selection string so the stored key is a number.
            v.put(COLUMN.DATE, Long.parseLong(args[1]));
            mDB.insert(tableName, null, v);
        }
    }

    /**
     * Hours inside the inclusive range, oldest first, with calories and distance worked out from
     * the steps and the given stride (cm) and weight (kg).
     */
    protected List<HourlyRecordData> queryHourlyRecords(String tableName, String deviceMac, Date fromDate, Date toDate,
                                                        double strideCm, double weightKg) {
        // Inclusive at both ends against the stored hour starts, so 00:00:00 to 23:59:59 of one
        // day takes all 24 of its hours.
        Cursor cursor = mDB.query(tableName, new String[]{COLUMN.DATE, COLUMN.STEP, COLUMN.ENERGY},
                COLUMN.DEVICE_MAC + "=? AND " + COLUMN.DATE + " BETWEEN ? AND ?",
                new String[]{deviceMac, String.valueOf(UtilTime.getUnixTime(fromDate)), String.valueOf(UtilTime.getUnixTime(toDate))},
                null, null, COLUMN.DATE + " ASC");
        List<HourlyRecordData> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Indexes follow the projection: date, step, energy.
                int step = cursor.getInt(1);
                // Calories and distance are worked out here from this call's stride and weight;
                // they are not stored.
                list.add(new HourlyRecordData(new UtilCalendar(cursor.getLong(0)), step, cursor.getInt(2),
                        UtilFormula.calculateCalories(step, strideCm, weightKg),
                        UtilFormula.calculateDistanceInKM(step, strideCm)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * True when at least one row was removed.
     */
    public boolean deleteRecords(String tableName, String deviceMac) {
        return mDB.delete(tableName, COLUMN.DEVICE_MAC + "=?", new String[]{deviceMac}) > 0;
    }
}
