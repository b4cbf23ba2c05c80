/*
 * Stores time-of-day reminders in the DBReminderRecord table and passes TABLE to the inherited
 * DBReminderRecord helpers to save, update, delete and list them. createTable must run first. init
 * then creates the single shared instance that getInstance hands out, and releaseInstance clears
 * it for every caller.
 */
package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DBReminderRecord;
import com.ralneza.bodysensor.data.ReminderData;

import java.util.List;

public class DBUserReminderRecord extends DBReminderRecord {
    public static final String TABLE = "DBReminderRecord";
    private static DBUserReminderRecord sManager = null;

    public static void createTable(SQLiteDatabase db) {
        // status and tag are NOT NULL, so saving or updating with null for either is rejected by
        // SQLite.
        db.execSQL("CREATE TABLE DBReminderRecord (_id INTEGER PRIMARY KEY,status  TEXT NOT NULL,hour INTEGER,min INTEGER,repeat INTEGER,tag  TEXT NOT NULL,timestamp  INTEGER);");
    }

    private DBUserReminderRecord(SQLiteDatabase db) {
        mDB = db;
    }

    public static synchronized DBUserReminderRecord getInstance() {
        return sManager;
    }

    /**
     * Only the first database passed is used while an instance exists.
     */
    public static void init(SQLiteDatabase db) {
        if (sManager == null) {
            sManager = new DBUserReminderRecord(db);
        }
    }

    public void releaseInstance() {
        sManager = null;
    }


    public void saveReminderRecord(String status,
                                   int  hour,
                                   int  min,
                                   int  repeat,
                                   String tag,
                                   int timestamp) {
        saveReminderData(TABLE,
                status,hour,
                min, repeat,tag,
                timestamp);
    }

    /**
     * id picks the reminder the inherited updateReminderData changes; the same id kind is what
     * deleteReminderDataRecord takes.
     */
    public void updataReminderRecord(int id,
                                     String status,
                                     int  hour,
                                     int  min,
                                     int  repeat,
                                     String tag,
                                     int timestamp) {
        updateReminderData(TABLE,id,
                status,hour,
                min, repeat,tag,timestamp);
    }

    public boolean deleteReminderDataRecord(int reminderId) {
        return deleteReminderData(TABLE,reminderId);
    }


    /**
     * Returns every reminder row as ReminderData through the inherited queryReminderRecords.
     */
    public List<ReminderData> queryReminderRecord() {
        return queryReminderRecords(TABLE);
    }

    /**
     * Removes all reminders at once, whereas deleteReminderDataRecord removes one by id.
     */
    public boolean deleteReminderRecord() {
        return super.deleteRecords(TABLE);
    }
}
