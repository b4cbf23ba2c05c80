/*
 * Wraps one SQLite table of per-device BioHrvData results (sdnn, lf, hf, lf_hf, pressureb,
 * fatigue, body_age, hrm, date, record_type and record_hz) and passes whole BioHrvData objects and
 * this table's name to inherited DBBioHrvRecord helpers. init creates the single shared instance
 * from an open database, getInstance returns it or null, and releaseInstance drops it.
 */
package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.BioHrvData;
import com.ralneza.bodysensor.data.DBBioHrvRecord;

import java.util.List;

public class DBUserBioHrvRecord extends DBBioHrvRecord {

    public static final String TABLE = "DBBioHrvRecord";

    /**
     * The four TEXT NOT NULL columns make SQLite reject a row in which any of sdnn, lf, hf or
     * lf_hf is null; the remaining columns accept null.
     */
    public static void createTable(final SQLiteDatabase db) {
        //Create Table
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY," +
                "deviceMac TEXT NOT NULL," +
                "sdnn TEXT NOT NULL," +
                "lf TEXT NOT NULL," +
                "hf TEXT NOT NULL," +
                "lf_hf TEXT NOT NULL," +
                "pressureb INTEGER," +
                "fatigue INTEGER," +
                "body_age INTEGER," +
                "hrm INTEGER," +
                "date INTEGER," +
                "record_type INTEGER," +
                "record_hz INTEGER" +
                ");");
    }

    private static DBUserBioHrvRecord _manager;

    private DBUserBioHrvRecord(SQLiteDatabase db) {
        mDB = db;
    }

    synchronized public static DBUserBioHrvRecord getInstance() {
        return _manager;
    }

    public static void init(SQLiteDatabase db) {
        if (_manager == null) {
            _manager = new DBUserBioHrvRecord(db);
        }
    }

    public void releaseInstance() {
        _manager = null;
    }

    public void insertBioHrv(String deviceMac, BioHrvData hrvData) {
        inserBioHrv(TABLE, deviceMac, hrvData);
    }

    public void saveBioHrv(String deviceMac, BioHrvData hrvData) {
        saveBioHrv(TABLE, deviceMac, hrvData);
    }

    public List<BioHrvData> queryBioHrvRecords(String deviceMac) {
        List<BioHrvData> datas = queryBioHrvRecords(TABLE, deviceMac, DBBioHrvRecord.ORDER.DESC);
        return datas;
    }

    /**
     * Makes the same call as queryBioHrvRecords, so both return this device's rows with the DESC
     * option.
     */
    public List<BioHrvData> queryBioHrvRecordsDesc(String deviceMac) {
        List<BioHrvData> datas = queryBioHrvRecords(TABLE, deviceMac, DBBioHrvRecord.ORDER.DESC);
        return datas;
    }

    public boolean deleteBioHrvRecords(String deviceMac) {
        return deleteRecords(TABLE, deviceMac);
    }

}
