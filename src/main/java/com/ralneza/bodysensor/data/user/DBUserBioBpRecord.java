/*
 * Wraps one SQLite table of per-device sys, dia, hrm and date rows, handing this table's name to
 * the inherited DBBioBpRecord helpers on every insert, save, query and delete. One shared instance
 * is built by init from an open database and fetched with getInstance, which returns null before
 * init and after releaseInstance. createTable has to have run on that database before any helper
 * call reaches the table.
 */
package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.BioBpData;
import com.ralneza.bodysensor.data.DBBioBpRecord;

import java.util.Date;
import java.util.List;

public class DBUserBioBpRecord extends DBBioBpRecord {

    public static final String TABLE = "DBBioBpRecord";

    public static void createTable(final SQLiteDatabase db) {
        //Create Table
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY," +
                "deviceMac TEXT NOT NULL," +
                "sys INTEGER," +
                "dia INTEGER," +
                "hrm INTEGER," +
                "date INTEGER" +
                ");");
    }

    private static DBUserBioBpRecord _manager;

    private DBUserBioBpRecord(SQLiteDatabase db) {
        mDB = db;
    }

    synchronized public static DBUserBioBpRecord getInstance() {
        return _manager;
    }

    /**
     * Only the first call after startup, or after releaseInstance, keeps its database; a later
     * call with another database is ignored and the old instance stays.
     */
    public static void init(SQLiteDatabase db) {
        if (_manager == null) {
            _manager = new DBUserBioBpRecord(db);
        }
    }

    public void releaseInstance() {
        _manager = null;
    }

    public void insertBioBp(String deviceMac, int sys, int dia, int hrm, Date date) {
        inserBioBp(TABLE, deviceMac, sys, dia, hrm, date);
    }

    public void saveBioBp(String deviceMac, int sys, int dia, int hrm, Date date) {
        saveBioBp(TABLE, deviceMac, sys, dia, hrm, date);
    }

    public List<BioBpData> queryBioBpRecords(String deviceMac) {
        List<BioBpData> datas = queryBioBpRecords(TABLE, deviceMac, DBBioBpRecord.ORDER.DESC);
        return datas;
    }

    public BioBpData querySumBioBp(String deviceMac, Date startDate, Date endDate) {
        return querySumBioBp(TABLE, deviceMac, startDate, endDate);
    }

    public boolean deleteBioBpRecords(String deviceMac) {
        return deleteRecords(TABLE, deviceMac);
    }

}
