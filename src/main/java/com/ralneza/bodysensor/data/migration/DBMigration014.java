/*
 * Drop and create share one transaction: if DBUserPackageInfoInfoRecord.createTable throws
 * SQLiteException, the catch logs it and endTransaction restores the dropped table. Other
 * exceptions still roll back but propagate out of up. down does nothing, so this change is
 * one-way.
 */
package com.ralneza.bodysensor.data.migration;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ralneza.bodysensor.data.user.DBUserPackageInfoInfoRecord;

import timber.log.Timber;

/**
 * Replaces DBPackageInfoInfoRecord with a fresh table, discarding its rows.
 */
public class DBMigration014 implements DBMigration {

    @Override
    public void up(SQLiteDatabase database) {
        Timber.d("run migration up: " + getClass().getName());
        database.beginTransaction();
        try {
            // IF EXISTS lets this run on a database where the table was never made.
            database.execSQL("DROP TABLE IF EXISTS DBPackageInfoInfoRecord");

            DBUserPackageInfoInfoRecord.createTable(database);
            database.setTransactionSuccessful();
        } catch (SQLiteException exception) {
            Timber.e("run database DBMigration013 error: DBMigration014: " + exception.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void down(SQLiteDatabase database) {
    }
}
