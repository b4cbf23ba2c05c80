/*
 * Wraps one SQLite table of per-device exercise totals, each row holding start and stop dates plus
 * step, distance and hrm values, and routes every call to inherited DBBioExerciseCountsRecord
 * helpers with this table's name. The shared instance comes from init and getInstance and is
 * dropped by releaseInstance, so getInstance yields null outside that span.
 */
package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.BioExerciseCountsData;
import com.ralneza.bodysensor.data.DBBioExerciseCountsRecord;

import java.util.Date;
import java.util.List;

public class DBUserBioExerciseCountsRecord extends DBBioExerciseCountsRecord {

    public static final String TABLE = "DBBioExerciseCountsRecord";

    /**
     * Throws SQLException if the table already exists, because the statement has no IF NOT EXISTS;
     * _id is SQLite's row id alias.
     */
    public static void createTable(final SQLiteDatabase db) {
        //Create Table
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY," +
                "deviceMac TEXT NOT NULL," +
                "startdate INTEGER," +
                "stopdate INTEGER," +
                "step INTEGER," +
                "distance INTEGER," +
                "hrm INTEGER" +
                ");");
    }

    private static DBUserBioExerciseCountsRecord _manager;

    private DBUserBioExerciseCountsRecord(SQLiteDatabase db) {
        mDB = db;
    }

    synchronized public static DBUserBioExerciseCountsRecord getInstance() {
        return _manager;
    }

    public static void init(SQLiteDatabase db) {
        if (_manager == null) {
            _manager = new DBUserBioExerciseCountsRecord(db);
        }
    }

    /**
     * Only clears the shared reference and leaves the database as it is; the next init builds a
     * new instance.
     */
    public void releaseInstance() {
        _manager = null;
    }

    public void insertBioExercise(String deviceMac, Date startDate, Date stopDate, int step,int distance ,int hrm) {
        insertBioExercise(TABLE, deviceMac, startDate, stopDate, step, distance, hrm);
    }

    public void saveBioExercise(String deviceMac, Date startDate, Date stopDate, int step,int distance ,int hrm) {
        saveBioExercise(TABLE, deviceMac, startDate, stopDate, step, distance, hrm);
    }

    public List<BioExerciseCountsData> queryBioExerciseRecords(String deviceMac) {
        List<BioExerciseCountsData> datas = queryBioExerciseRecords(TABLE, deviceMac, DBBioExerciseCountsRecord.ORDER.DESC);
        return datas;
    }

    public boolean deleteBioExerciseRecords(String deviceMac) {
        return deleteRecords(TABLE, deviceMac);
    }

}
