/*
 * Creates the DBWeather3HRecord table through its createTable method, and down drops it by name.
 * up has no transaction or catch, so any exception from createTable reaches the caller.
 */
package com.ralneza.bodysensor.data.migration;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DBWeather3HRecord;

import timber.log.Timber;

public class DBMigration009 implements DBMigration {
    @Override
    public void up(SQLiteDatabase database) {
        Timber.d("run migration up: " + getClass().getName());
        DBWeather3HRecord.createTable(database);
    }

    @Override
    public void down(SQLiteDatabase database) {
        Timber.d("run migration down: " + getClass().getName());

        database.execSQL("DROP TABLE IF EXISTS DBWeather3HRecord");
    }
}
