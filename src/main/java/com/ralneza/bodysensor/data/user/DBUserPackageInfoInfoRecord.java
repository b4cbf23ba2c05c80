/*
 * Keeps a list of package names in the DBPackageInfoInfoRecord table by passing TABLE to the
 * inherited DBPackageInfoInfoRecord helpers for saves, lookups and single deletes. createTable,
 * init and getInstance follow the same single-instance pattern as the other record classes. A
 * local deleteRecords clears the whole table.
 */
package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DBPackageInfoInfoRecord;
import com.ralneza.bodysensor.data.PackageInfoInfoData;

import java.util.List;

public class DBUserPackageInfoInfoRecord extends DBPackageInfoInfoRecord {

    public static final String TABLE = "DBPackageInfoInfoRecord";
    private static DBUserPackageInfoInfoRecord sManager = null;

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE DBPackageInfoInfoRecord (_id INTEGER PRIMARY KEY,packageName TEXT NOT NULL);");
    }

    private DBUserPackageInfoInfoRecord(SQLiteDatabase db) {
        mDB = db;
    }

    public static synchronized DBUserPackageInfoInfoRecord getInstance() {
        return sManager;
    }

    public static void init(SQLiteDatabase db) {
        if (sManager == null) {
            sManager = new DBUserPackageInfoInfoRecord(db);
        }
    }

    public void releaseInstance() {
        sManager = null;
    }

    public void savePackageInfoInfoRecord(String packageName) {
        savePackageInfoInfData(TABLE, packageName);
    }

    public List<PackageInfoInfoData> queryPackageInfoInfoRecord() {
        return queryPackageInfoInfRecords(TABLE);
    }

    /**
     * Returns the inherited lookup's boolean for this package name.
     */
    public boolean queryPackageInfoInfo(String packageName) {
        return queryPackageInfoInfRecord(TABLE, packageName);
    }

    public void deletePackageInfoInfoRecord(String packageName) {
        deletePackageInfoInfData(TABLE, packageName);
    }

    /**
     * A null where clause and null arguments make SQLiteDatabase.delete remove every row of the
     * given table; the result is true only when at least one row was removed, so an empty table
     * gives false.
     */
    public boolean deleteRecords(String table) {
        return mDB.delete(table, null, null) > 0;
    }

    /**
     * Empties TABLE through deleteRecords above.
     */
    public boolean deleteackageInfoInfoRecord() {
        return deleteRecords(TABLE);
    }
}
