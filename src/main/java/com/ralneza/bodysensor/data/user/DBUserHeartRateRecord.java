/*
 * Wraps one SQLite table of per-device heart rate readings, each a date and a heartRate value, and
 * forwards calls with this table's name to inherited DBHeartRateRecord helpers. saveHeartRates
 * turns a per-minute array into single saves, so one bulk upload becomes many rows with
 * consecutive minute timestamps. Reads take a start and end date and return lists in either order,
 * the max, min, average or last reading, or a count of readings between two heart rate bounds. The
 * shared instance exists only between init and releaseInstance.
 */
package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DBHeartRateRecord;
import com.ralneza.bodysensor.data.heart.HeartRateData;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DBUserHeartRateRecord extends DBHeartRateRecord {

    public static final String TABLE = "DBHeartRateRecord";

    public static void createTable(final SQLiteDatabase db) {
        //Create Table
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY," +
                "deviceMac TEXT NOT NULL," +
                "date INTEGER," +
                "heartRate INTEGER" +
                ");");
    }

    private static DBUserHeartRateRecord _manager;

    private DBUserHeartRateRecord(SQLiteDatabase db) {
        mDB = db;
    }

    synchronized public static DBUserHeartRateRecord getInstance() {
        return _manager;
    }

    public static void init(SQLiteDatabase db) {
        if (_manager == null) {
            _manager = new DBUserHeartRateRecord(db);
        }
    }

    public void releaseInstance() {
        _manager = null;
    }

    public void insertHeartRate(String deviceMac, Date date, int heartRate) {
        insertHeartRate(TABLE, deviceMac, date, heartRate);
    }

    public void saveHeartRate(String deviceMac, Date date, int heartRate) {
        saveHeartRate(TABLE, deviceMac, date, heartRate);
    }

    // One value per minute starting at date; zero entries are skipped
    public void saveHeartRates(String deviceMac, Date date, int[] heartRates) {
        // Example: a date of 08:00 with {70, 0, 72} saves 70 at 08:00 and 72 at 08:02. The zero is
        // skipped but its minute still counts, because the offset is the index i. An empty array
        // saves nothing.
        for (int i = 0; i < heartRates.length; i++) {
            if (heartRates[i] != 0) {
                // A fresh Calendar per value adds i minutes to the original date, so offsets never
                // build on each other. Calendar also rolls over hours and days, so index 90 from
                // 23:00 lands at 00:30 the next day.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.MINUTE, i);
                saveHeartRate(TABLE, deviceMac, calendar.getTime(), heartRates[i]);
            }
        }
    }

    public List<HeartRateData> queryHeartRateRecords(String deviceMac, Date startDate, Date endDate) {
        List<HeartRateData> datas = queryHeartRateRecords(TABLE, deviceMac, startDate, endDate, DBHeartRateRecord.ORDER.ASC);
        return datas;
    }

    public List<HeartRateData> queryHeartRateRecordsDesc(String deviceMac, Date startDate, Date endDate) {
        List<HeartRateData> datas = queryHeartRateRecords(TABLE, deviceMac, startDate, endDate, DBHeartRateRecord.ORDER.DESC);
        return datas;
    }

    public HeartRateData queryMaxHeartRate(String deviceMac, Date startDate, Date endDate) {
        HeartRateData data = queryMaxHeartRate(TABLE, deviceMac, startDate, endDate);
        return data;
    }

    public HeartRateData queryMinHeartRate(String deviceMac, Date startDate, Date endDate) {
        HeartRateData data = queryMinHeartRate(TABLE, deviceMac, startDate, endDate);
        return data;
    }

    public HeartRateData queryAvgHeartRate(String deviceMac, Date startDate, Date endDate) {
        HeartRateData data = queryAvgHeartRate(TABLE, deviceMac, startDate, endDate);
        return data;
    }

    /**
     * Returns one reading, the last within the window as the inherited helper picks it, rather
     * than a list.
     */
    public HeartRateData queryLastHeartRateBetweenDate(String deviceMac, Date startDate, Date endDate) {
        HeartRateData data = queryLastHeartRateBetweenDate(TABLE, deviceMac, startDate, endDate);
        return data;
    }

    /**
     * Counts readings in the date window whose heart rate lies between the two bounds, applied by
     * the inherited helper.
     */
    public int queryCountsWithCondition(String deviceMac, Date startDate, Date endDate, int lowerHeartRate, int upperHeartRate) {
        return queryCountsWithCondition(TABLE, deviceMac, startDate, endDate, lowerHeartRate, upperHeartRate);
    }

    public boolean deleteHeartRateRecords(String deviceMac) {
        return deleteRecords(TABLE, deviceMac);
    }

}
