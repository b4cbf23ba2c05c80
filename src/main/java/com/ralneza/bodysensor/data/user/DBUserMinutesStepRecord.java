/*
 * Binds the per-minute step helpers inherited from DBMinutesStepRecord to the DBMinutesStepRecord
 * table, using the same single shared instance as the other record classes. createTable must run
 * on the database, init then stores the instance, and getInstance returns it or null. Each public
 * method passes TABLE on to the inherited version. saveMinutesSteps turns an array of step counts,
 * one for each minute, into timestamped rows.
 */
package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DBMinutesStepRecord;
import com.ralneza.bodysensor.data.MinutesStepData;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class DBUserMinutesStepRecord extends DBMinutesStepRecord {
    public static final String TABLE = "DBMinutesStepRecord";
    private static DBUserMinutesStepRecord sManager = null;

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE DBMinutesStepRecord (_id INTEGER PRIMARY KEY,deviceMac TEXT NOT NULL,date INTEGER,step INTEGER);");
    }

    private DBUserMinutesStepRecord(SQLiteDatabase db) {
        mDB = db;
    }

    /**
     * Callers get null before init or after releaseInstance, so they must check or ensure init
     * ran.
     */
    public static synchronized DBUserMinutesStepRecord getInstance() {
        return sManager;
    }

    /**
     * Only the first database passed is kept; calls made while an instance exists do nothing.
     */
    public static void init(SQLiteDatabase db) {
        if (sManager == null) {
            sManager = new DBUserMinutesStepRecord(db);
        }
    }

    /**
     * Resets the static field, which affects every holder of getInstance.
     */
    public void releaseInstance() {
        sManager = null;
    }

    public void insertMinutesStep(String deviceMac, Date updateDate, int step) {
        super.insertMinutesStep(TABLE, deviceMac, updateDate, step);
    }

    public void saveMinutesStep(String deviceMac, Date updateDate, int step) {
        super.saveMinutesStep(TABLE, deviceMac, updateDate, step);
    }

    /**
     * Index i maps to startTime plus i minutes: a start of 08:00 with steps {3, 0, 7} saves 3 at
     * 08:00 and 7 at 08:02, and skips 08:01. Each element gets its own Calendar, so offsets are
     * taken from startTime and never added together.
     */
    public void saveMinutesSteps(String deviceMac, Date startTime, int[] steps) {
        for (int i = 0; i < steps.length; i++) {
            if (steps[i] != 0) {
                Calendar c = Calendar.getInstance();
                c.setTime(startTime);
                c.add(Calendar.MINUTE, i);

                // Logs each non-zero minute with its computed time before the row is written.
                Timber.d(String.format("[Rowan Step test] %s: %d", c.getTime().toString(), steps[i]));

                saveMinutesStep(TABLE, deviceMac, c.getTime(), steps[i]);
            }
        }
    }

    public List<MinutesStepData> queryMinutesStepRecords(String deviceMac,
                                                         Date startDate,
                                                         Date endDate) {
        return queryMinutesStepRecords(TABLE, deviceMac, startDate, endDate,
                DBMinutesStepRecord.ORDER.ASC);
    }

    public MinutesStepData querySumMinutesStep(String deviceMac, Date startDate, Date endDate) {
        return querySumMinutesStep(TABLE, deviceMac, startDate, endDate);
    }

    public List<MinutesStepData> queryMinutesStepRecordsDesc(String deviceMac,
                                                             Date startDate,
                                                             Date endDate) {
        // Same range as queryMinutesStepRecords, but newest first.
        return queryMinutesStepRecords(TABLE, deviceMac, startDate, endDate,
                DBMinutesStepRecord.ORDER.DESC);
    }

    /**
     * Deletes only this device's rows and returns the inherited deleteRecords result.
     */
    public boolean deleteMinutesStepRecords(String deviceMac) {
        return super.deleteRecords(TABLE, deviceMac);
    }

}
