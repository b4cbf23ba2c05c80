/*
 * Rebuilds DBWeather3HRecord from scratch: drops the table, discarding its rows, and recreates it
 * from the current createTable definition, both in one transaction. down only logs.
 */
package com.ralneza.bodysensor.data.migration;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ralneza.bodysensor.data.DBWeather3HRecord;

import timber.log.Timber;

public class DBMigration010 implements DBMigration {

    @Override
    public void up(SQLiteDatabase database) {
        Timber.d("run migration up: " + getClass().getName());
        database.beginTransaction();
        try {
            // IF EXISTS lets the drop succeed when the table is absent; if createTable then
            // throws, the rollback restores the dropped table with its rows.
            database.execSQL("DROP TABLE IF EXISTS DBWeather3HRecord");
            DBWeather3HRecord.createTable(database);
            database.setTransactionSuccessful();
        } catch (SQLiteException exception) {
            Timber.e("run database migration error: DBMigration010: " + exception.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void down(SQLiteDatabase database) {
        Timber.d("run migration down: " + getClass().getName());
    }
}
