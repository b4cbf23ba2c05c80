/*
 * Wraps one SQLite table of timed speed and hrm samples per device and forwards each call, with
 * this table's name, to inherited DBBioExerciseDataRecord helpers. Samples are written one at a
 * time by saveBioExerciseDataRecord and read back for a date window in ascending order. Over the
 * same window they are summarized as a single int for average, max and min hrm and for max pace.
 * init must run before getInstance returns anything but null.
 */
package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.BioExerciseData;
import com.ralneza.bodysensor.data.DBBioExerciseDataRecord;

import java.util.Date;
import java.util.List;

public class DBUserBioExerciseDataRecord extends DBBioExerciseDataRecord {

    public static final String TABLE = "DBBioExerciseDataRecord";

    public static void createTable(final SQLiteDatabase db) {
        //Create Table
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY," +
                "deviceMac TEXT NOT NULL," +
                "date INTEGER," +
                "speed INTEGER," +
                "hrm INTEGER" +
                ");");
    }

    private static DBUserBioExerciseDataRecord _manager;

    private DBUserBioExerciseDataRecord(SQLiteDatabase db) {
        mDB = db;
    }

    synchronized public static DBUserBioExerciseDataRecord getInstance() {
        return _manager;
    }

    public static void init(SQLiteDatabase db) {
        if (_manager == null) {
            _manager = new DBUserBioExerciseDataRecord(db);
        }
    }

    public void releaseInstance() {
        _manager = null;
    }

    /**
     * Arguments reach the helper as hrm then speed, the reverse of the column order in
     * createTable, so callers must keep hrm third and speed fourth.
     */
    public void saveBioExerciseDataRecord(String mac, Date date, int hrm, int speed) {
        saveBioExerciseData(TABLE, mac, date, hrm, speed);
    }

    public List<BioExerciseData> getBioExerciseData(String mac, Date startDate, Date endDate) {
        List<BioExerciseData> records = queryBioExerciseDataRecords(TABLE, mac, startDate, endDate, ORDER.ASC);
        return records;
    }

    public int getBioExerciseAvgHrm(String mac, Date startDate, Date endDate) {
        return queryAvgBioExerciseHrm(TABLE, mac, startDate, endDate);
    }

    public int getBioExerciseMaxHrm(String mac, Date startDate, Date endDate) {
        return queryMaxBioExerciseHrm(TABLE, mac, startDate, endDate);
    }

    public int getBioExerciseMinHrm(String mac, Date startDate, Date endDate) {
        return queryMinBioExerciseHrm(TABLE, mac, startDate, endDate);
    }

    public int getBioExerciseMaxPace(String mac, Date startDate, Date endDate) {
        return queryMaxBioExercisePace(TABLE, mac, startDate, endDate);
    }

    /**
     * Removes every row for this mac from this table and returns the helper's boolean.
     */
    public boolean deleteBioExerciseDataRecord(String mac) {
        return deleteRecords(TABLE, mac);
    }

}
