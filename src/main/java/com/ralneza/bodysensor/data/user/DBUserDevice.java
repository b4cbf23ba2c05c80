/*
 * Keeps one accessor for the user's band rows, each keyed by MAC and tied to a profile, with
 * display name, sync times and revision strings. init must run before getInstance gives a non-null
 * manager. Lookups by address, the full list and saves then go to the DBDevice parent with this
 * table.
 */
package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DBDevice;
import com.ralneza.bodysensor.data.DeviceData;

import java.util.List;

/**
 * The user's bands in table DBDevice, with the revision and serial columns of migration 006,
 * lastMinutesSyncDate of 011 and init_gomore of 018. Every method passes TABLE to the shared
 * parent logic.
 */
public class DBUserDevice extends DBDevice {
    public static final String TABLE = "DBDevice";
    private static DBUserDevice sManager = null;

    public static void createTable(SQLiteDatabase db) {
        // The revision, serial and lastMinutesSyncDate columns are NOT NULL with an empty-string
        // default, so an insert that omits them still meets the constraint; both sync-date columns
        // default to 0.
        db.execSQL("CREATE TABLE DBDevice (_id INTEGER PRIMARY KEY,profileId INTEGER,mac TEXT NOT NULL,btAddress TEXT,uuid TEXT,displayName TEXT,"
                + "lastHourlySyncDate INTEGER DEFAULT 0,lastDailySyncDate INTEGER DEFAULT 0,"
                + "fw_revision TEXT NOT NULL DEFAULT '',hw_revision TEXT NOT NULL DEFAULT '',sw_revision TEXT NOT NULL DEFAULT '',serial_number TEXT NOT NULL DEFAULT '',"
                + "lastMinutesSyncDate TEXT NOT NULL DEFAULT '',init_gomore INTEGER DEFAULT 0);");
    }

    private DBUserDevice(SQLiteDatabase db) {
        mDB = db;
        // The parent's mHasInitGoMore flag is raised here, matching the init_gomore column that
        // createTable adds.
        mHasInitGoMore = true;
    }

    public static synchronized DBUserDevice getInstance() {
        return sManager;
    }

    public static void init(SQLiteDatabase db) {
        // Later calls keep the first database until releaseInstance clears the static field.
        if (sManager == null) {
            sManager = new DBUserDevice(db);
        }
    }

    public void releaseInstance() {
        sManager = null;
    }

    public DeviceData getDeviceByAddress(String mac) {
        return getDevice(TABLE, mac);
    }

    public List<DeviceData> getDevices() {
        return getDevices(TABLE);
    }

        public void saveDevice(DeviceData device) {
        saveDevice(TABLE, device);
    }
}
