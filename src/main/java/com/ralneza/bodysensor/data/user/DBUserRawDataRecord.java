/*
 * Stores raw data strings, each with a date and an index, in the DBRawDataRecord table and reads
 * them back as BioHrvRawData. It does this by passing TABLE to the inherited DBRawDataRecord
 * helpers. createTable, init and getInstance follow the same single-instance pattern as the other
 * record classes.
 */
package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.BioHrvRawData;
import com.ralneza.bodysensor.data.DBRawDataRecord;

import java.util.Date;
import java.util.List;

public class DBUserRawDataRecord extends DBRawDataRecord {
    public static final String TABLE = "DBRawDataRecord";
    private static DBUserRawDataRecord sManager = null;

    public static void createTable(SQLiteDatabase db) {
        // datastring is NOT NULL, so a write with a null string fails at the database.
        db.execSQL("CREATE TABLE DBRawDataRecord (_id INTEGER PRIMARY KEY,status TEXT NOT NULL,date INTEGER,datastring TEXT NOT NULL,dataindex INTEGER);");
    }

    private DBUserRawDataRecord(SQLiteDatabase db) {
        mDB = db;
    }

    public static synchronized DBUserRawDataRecord getInstance() {
        return sManager;
    }
    /**
     * Keeps the first database only; repeat calls are ignored until releaseInstance clears the
     * instance.
     */
    public static void init(SQLiteDatabase db) {
        if (sManager == null) {
            sManager = new DBUserRawDataRecord(db);
        }
    }

    public void releaseInstance() {
        sManager = null;
    }

    public void insertRawDat( String deviceMac,
                              Date addDate,
                              String datastrings, int dataindexs) {
        super.insertRawData(TABLE,
                deviceMac,
                addDate, datastrings,dataindexs);
    }

    public void saveRawDataRecord(String deviceMac,
                                  Date addDate,
                                  String datastrings,int dataindexs) {
        super.saveRawData(TABLE,
                deviceMac,
                addDate, datastrings,dataindexs);
    }

    /**
     * Rows are chosen by the inherited queryBioHrvRecords using the given date.
     */
    public List<BioHrvRawData> queryRawDataRecord(Date currentDate) {
        return queryBioHrvRecords(TABLE,currentDate);
    }

    /**
     * Takes no device argument and clears the whole table through the inherited deleteRecords.
     */
    public boolean deleteRawDataRecord() {
        return super.deleteRecords(TABLE);
    }
}
