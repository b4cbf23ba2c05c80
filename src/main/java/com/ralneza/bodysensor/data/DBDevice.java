/*
 * Reads and writes band rows as DeviceData. getDevice fills every field from the row found by
 * address. getDevices walks the addresses in _id order and loads each one through getDevice.
 * saveDevice writes all fields and picks insert or update from _Id, and deleteDevice removes a
 * band only when both owner and address match. mHasInitGoMore decides whether the init_gomore
 * column is read and written at all.
 */
package com.ralneza.bodysensor.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Paired bands, one row per band: its owner (profileId), revisions and last sync times (unix
 * seconds). mDB must be set before use, and the table is chosen per call.
 */
public class DBDevice {
    protected SQLiteDatabase mDB;
    /** Only the user's table has init_gomore (migration 018). */
    protected boolean mHasInitGoMore;

    public class COLUMN {
        public final static String _ID = "_id";
        public final static String PROFILE_ID = "profileId";
        public final static String MAC = "mac";
        public final static String BT_ADDRESS = "btAddress";
        public final static String UUID = "uuid";
        public final static String DISPLAY_NAME = "displayName";
        public final static String LAST_MINUTES_SYNC_DATE = "lastMinutesSyncDate";
        public final static String LAST_HOURLY_SYNC_DATE = "lastHourlySyncDate";
        public final static String LAST_DAILY_SYNC_DATE = "lastDailySyncDate";
        public final static String FW_REVISION = "fw_revision";
        public final static String HW_REVISION = "hw_revision";
        public final static String SW_REVISION = "sw_revision";
        public final static String SERIAL_NUMBER = "serial_number";
        public final static String INIT_GOMORE = "init_gomore";
    }

    /** Returns null when no row has this address. */
    protected DeviceData getDevice(String tableName, String mac) {
        if (mac == null) return null; // a tracker that was disconnected mid-sync has no address
        // A null projection reads every column, so each getColumnIndex below finds its name; if
        // two rows share an address, only the first is used.
        Cursor cursor = mDB.query(tableName, null, COLUMN.MAC + "=?", new String[]{mac}, null, null, null);
        try {
            if (!cursor.moveToFirst()) return null;
            DeviceData d = new DeviceData();
            d._Id = cursor.getLong(cursor.getColumnIndex(COLUMN._ID));
            d.profileId = cursor.getLong(cursor.getColumnIndex(COLUMN.PROFILE_ID));
            d.mac = cursor.getString(cursor.getColumnIndex(COLUMN.MAC));
            d.btAddress = cursor.getString(cursor.getColumnIndex(COLUMN.BT_ADDRESS));
            d.uuid = cursor.getString(cursor.getColumnIndex(COLUMN.UUID));
            d.displayName = cursor.getString(cursor.getColumnIndex(COLUMN.DISPLAY_NAME));
            d.lastMinutesSyncTime = cursor.getLong(cursor.getColumnIndex(COLUMN.LAST_MINUTES_SYNC_DATE));
            d.lastHourlySyncTime = cursor.getLong(cursor.getColumnIndex(COLUMN.LAST_HOURLY_SYNC_DATE));
            d.lastDailySyncTime = cursor.getLong(cursor.getColumnIndex(COLUMN.LAST_DAILY_SYNC_DATE));
            d.fwRevision = cursor.getString(cursor.getColumnIndex(COLUMN.FW_REVISION));
            d.hwRevision = cursor.getString(cursor.getColumnIndex(COLUMN.HW_REVISION));
            d.swRevision = cursor.getString(cursor.getColumnIndex(COLUMN.SW_REVISION));
            d.serialNumber = cursor.getString(cursor.getColumnIndex(COLUMN.SERIAL_NUMBER));
            // Without the column getColumnIndex would return -1, so the flag short-circuits the
            // read and isGomoreInit is false.
            d.isGomoreInit = mHasInitGoMore && cursor.getInt(cursor.getColumnIndex(COLUMN.INIT_GOMORE)) != 0;
            return d;
        } finally {
            cursor.close();
        }
    }

    /** Every band of the table, by _id. */
    protected List<DeviceData> getDevices(String tableName) {
        List<DeviceData> list = new ArrayList<>();
        // Only addresses are read here; each row is then loaded in full through getDevice, one
        // query per band.
        Cursor cursor = mDB.query(tableName, new String[]{COLUMN.MAC}, null, null, null, null, COLUMN._ID);
        try {
            while (cursor.moveToNext()) {
                // A row whose address is null adds a null entry, since getDevice returns null for
                // a null address.
                list.add(getDevice(tableName, cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** _Id -1 inserts the band and sets _Id; any other _Id rewrites that row. */
    protected void saveDevice(String tableName, DeviceData d) {
        ContentValues v = new ContentValues();
        v.put(COLUMN.PROFILE_ID, d.profileId);
        v.put(COLUMN.MAC, d.mac);
        v.put(COLUMN.BT_ADDRESS, d.btAddress);
        v.put(COLUMN.UUID, d.uuid);
        v.put(COLUMN.DISPLAY_NAME, d.displayName);
        v.put(COLUMN.LAST_MINUTES_SYNC_DATE, d.lastMinutesSyncTime);
        v.put(COLUMN.LAST_HOURLY_SYNC_DATE, d.lastHourlySyncTime);
        v.put(COLUMN.LAST_DAILY_SYNC_DATE, d.lastDailySyncTime);
        v.put(COLUMN.FW_REVISION, d.fwRevision);
        v.put(COLUMN.HW_REVISION, d.hwRevision);
        v.put(COLUMN.SW_REVISION, d.swRevision);
        v.put(COLUMN.SERIAL_NUMBER, d.serialNumber);
        // Left out for tables that have no such column, which SQLite would reject as unknown.
        if (mHasInitGoMore) v.put(COLUMN.INIT_GOMORE, d.isGomoreInit ? 1 : 0);
        if (d._Id == -1) {
            // insert returns the new row id, or -1 when it fails, in which case _Id stays -1 and
            // the next save tries an insert again.
            d._Id = mDB.insert(tableName, null, v);
        } else {
            // Matches by _id alone, so the address and owner of an existing row can be changed
            // this way.
            mDB.update(tableName, v, COLUMN._ID + "=?", new String[]{String.valueOf(d._Id)});
        }
    }

    protected boolean deleteDevice(String tableName, long profileId, String mac) {
        // A band with this address that belongs to another profile is kept; true only when a row
        // was removed.
        return mDB.delete(tableName, COLUMN.PROFILE_ID + "=? AND " + COLUMN.MAC + "=?",
                new String[]{String.valueOf(profileId), mac}) > 0;
    }
}
