/*
 * Wraps one SQLite table of per-device samples taken during a workout and passes this table's name
 * to inherited DBGoMoreDataRecord helpers. Each sample has date, step, heart_rate, distance,
 * speed, time_date and second values. Samples are saved one by one and listed for a start-to-end
 * window in ascending order. Over that window they are summarized as an int average, max and min
 * heart rate and max pace.
 */
package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.BioGoMoreData;
import com.ralneza.bodysensor.data.DBGoMoreDataRecord;

import java.util.Date;
import java.util.List;

public class DBUserGoMoreDataRecord extends DBGoMoreDataRecord {

    public static final String TABLE = "DBGoMoreDataRecord";

    /**
     * time_date is TEXT NOT NULL, so SQLite rejects a sample without it, and distance is stored as
     * text rather than as a number.
     */
    public static void createTable(final SQLiteDatabase db) {
        //Create Table
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY," +
                "deviceMac TEXT NOT NULL," +
                "date INTEGER," +
                "step INTEGER," +
                "heart_rate INTEGER," +
                "distance TEXT," +
                "speed INTEGER," +
                "time_date TEXT NOT NULL," +
                "second INTEGER" +
                ");");
    }

    private static DBUserGoMoreDataRecord _manager;

    private DBUserGoMoreDataRecord(SQLiteDatabase db) {
        mDB = db;
    }

    synchronized public static DBUserGoMoreDataRecord getInstance() {
        return _manager;
    }

    public static void init(SQLiteDatabase db) {
        if (_manager == null) {
            _manager = new DBUserGoMoreDataRecord(db);
        }
    }

    public void releaseInstance() {
        _manager = null;
    }

    public void saveGoMoreDataRecord(String mac, Date startTime, int step, int heart_rate, String distance, int speed, String time_date, int second) {
        saveGoMoreData(TABLE, mac, startTime, step, heart_rate, distance, speed, time_date, second);
    }

    /**
     * Passes ORDER.ASC together with the startTime to endTime window to the inherited query.
     */
    public List<BioGoMoreData> getGoMoreDataList(String mac, Date startTime, Date endTime) {
        return queryGoMoreDataRecords(TABLE, mac, startTime, endTime, ORDER.ASC);
    }

    public int getGoMoreDataAvgHrm(String mac, Date startTime, Date endTime) {
        return queryAvgGoMoreDataHrm(TABLE, mac, startTime, endTime);
    }

    public int getGoMoreDataMaxHrm(String mac, Date startTime, Date endTime) {
        return queryMaxGoMoreDataHrm(TABLE, mac, startTime, endTime);
    }

    public int getGoMoreDataMinHrm(String mac, Date startTime, Date endTime) {
        return queryMinGoMoreDataHrm(TABLE, mac, startTime, endTime);
    }

    public int getGoMoreDataMaxPace(String mac, Date startTime, Date endTime) {
        return queryMaxGoMoreDataPace(TABLE, mac, startTime, endTime);
    }

    /**
     * Deletes every sample for this mac in this table and returns the helper's boolean result.
     */
    public boolean deleteGoMoreExerciseRecords(String mac) {
        return deleteRecords(TABLE, mac);
    }

}
