/*
 * Singleton that points the parent DBDevice logic at DBDevice_Group. init builds the one instance
 * on its first call and ignores later calls. getInstance returns that instance, or null before
 * init and after releaseInstance. Each public method forwards to the parent's version with TABLE.
 */
package com.ralneza.bodysensor.data.group;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DBDevice;
import com.ralneza.bodysensor.data.DeviceData;

/**
 * The group members' bands in table DBDevice_Group; profileId holds the member's id. It has the
 * columns of migrations 006 and 011 but not init_gomore.
 */
public class DBGroupDevice extends DBDevice {
    public static final String TABLE = "DBDevice_Group";
    private static DBGroupDevice sManager = null;

    public static void createTable(SQLiteDatabase db) {
        // The revision and serial columns are NOT NULL with an empty-string default, so a band
        // saved without them still reads back as "". lastMinutesSyncDate is TEXT defaulting to "",
        // unlike the two integer sync dates, which default to 0.
        db.execSQL("CREATE TABLE DBDevice_Group (_id INTEGER PRIMARY KEY,profileId INTEGER,mac TEXT NOT NULL,btAddress TEXT,uuid TEXT,displayName TEXT,"
                + "lastHourlySyncDate INTEGER DEFAULT 0,lastDailySyncDate INTEGER DEFAULT 0,"
                + "fw_revision TEXT NOT NULL DEFAULT '',hw_revision TEXT NOT NULL DEFAULT '',sw_revision TEXT NOT NULL DEFAULT '',serial_number TEXT NOT NULL DEFAULT '',"
                + "lastMinutesSyncDate TEXT NOT NULL DEFAULT '');");
    }

    private DBGroupDevice(SQLiteDatabase db) {
        mDB = db;
    }

    public static synchronized DBGroupDevice getInstance() {
        return sManager;
    }

    /**
     * A later call with another database keeps the first instance and its database.
     */
    public static void init(SQLiteDatabase db) {
        if (sManager == null) {
            sManager = new DBGroupDevice(db);
        }
    }

    /**
     * Only clears the static reference. getInstance returns null until init runs again and builds
     * a fresh instance.
     */
    public void releaseInstance() {
        sManager = null;
    }

    public DeviceData getDeviceByAddress(String mac) {
        return getDevice(TABLE, mac);
    }

    /** _Id -1 inserts the band; any other _Id rewrites that row. */
    public void saveDevice(DeviceData device) {
        saveDevice(TABLE, device);
    }

    public boolean deleteDevice(long memberId, String mac) {
        return deleteDevice(TABLE, memberId, mac);
    }
}
