/*
 * Binds the per-minute movement helpers inherited from DBMinutesMoveRecord to the
 * DBMinutesMoveRecord table and shares one instance across the process. createTable creates the
 * table, init stores the single instance that getInstance returns, and each public method passes
 * TABLE on to the inherited version. saveMinutesMoves spreads an array of per-minute counts over
 * the minutes that follow a start time.
 */
package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DBMinutesMoveRecord;
import com.ralneza.bodysensor.data.MinutesMoveData;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DBUserMinutesMoveRecord extends DBMinutesMoveRecord {
    /**
     * Must match the table name in the createTable SQL, because every inherited query and write is
     * aimed at this name.
     */
    public static final String TABLE = "DBMinutesMoveRecord";
    private static DBUserMinutesMoveRecord sManager = null;

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE DBMinutesMoveRecord (_id INTEGER PRIMARY KEY,deviceMac TEXT NOT NULL,date INTEGER,step INTEGER);");
    }

    private DBUserMinutesMoveRecord(SQLiteDatabase db) {
        mDB = db;
    }

    /**
     * Returns null until init has run, and again after releaseInstance.
     */
    public static synchronized DBUserMinutesMoveRecord getInstance() {
        return sManager;
    }

    /**
     * Later calls are ignored while an instance exists, so a different database passed then is not
     * used; releaseInstance must come first to rebind.
     */
    public static void init(SQLiteDatabase db) {
        if (sManager == null) {
            sManager = new DBUserMinutesMoveRecord(db);
        }
    }

    /**
     * Clears the shared static instance for every caller, not just this object.
     */
    public void releaseInstance() {
        sManager = null;
    }

    public void insertMinutesMove(String deviceMac, Date updateDate, int move) {
        super.insertMinutesMove(TABLE, deviceMac, updateDate, move);
    }

    public void saveMinutesMove(String deviceMac, Date updateDate, int move) {
        super.saveMinutesMove(TABLE, deviceMac, updateDate, move);
    }

    /**
     * Element ix is stamped at startTime plus ix minutes, so with a start of 10:00 and counts {0,
     * 12, 5} only 10:01 with 12 and 10:02 with 5 are saved; zero entries write no row. A fresh
     * Calendar for each element keeps the offsets from piling up.
     */
    public void saveMinutesMoves(String deviceMac, Date startTime, int[] move) {
        for (int ix = 0; ix < move.length; ix++) {
            if (move[ix] != 0) {
                Calendar c = Calendar.getInstance();
                c.setTime(startTime);
                c.add(Calendar.MINUTE, ix);
                saveMinutesMove(TABLE, deviceMac, c.getTime(), move[ix]);
            }
        }
    }

    public List<MinutesMoveData> queryMinutesMoveRecords(String deviceMac,
                                                         Date startDate,
                                                         Date endDate) {
        return queryMinutesMoveRecords(TABLE, deviceMac, startDate, endDate,
                DBMinutesMoveRecord.ORDER.ASC);
    }

    public MinutesMoveData querySumMinutesMove(String deviceMac, Date startDate, Date endDate) {
        return querySumMinutesMove(TABLE, deviceMac, startDate, endDate);
    }

    /**
     * Same range as queryMinutesMoveRecords, but with the newest rows first.
     */
    public List<MinutesMoveData> queryMinutesMoveRecordsDesc(String deviceMac,
                                                             Date startDate,
                                                             Date endDate) {
        return queryMinutesMoveRecords(TABLE, deviceMac, startDate, endDate,
                DBMinutesMoveRecord.ORDER.DESC);
    }

    public boolean deleteMinutesMoveRecords(String deviceMac) {
        return super.deleteRecords(TABLE, deviceMac);
    }

}
