/*
 * Creates the table defined by DBUserMinutesStepRecord.createTable, and down drops
 * DBMinutesStepRecord. up has no transaction or catch, so any exception from createTable reaches
 * the caller.
 */
package com.ralneza.bodysensor.data.migration;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.user.DBUserMinutesStepRecord;

import timber.log.Timber;

public class DBMigration008 implements DBMigration {
    @Override
    public void up(SQLiteDatabase database) {
        Timber.d("run migration up: " + getClass().getName());
        DBUserMinutesStepRecord.createTable(database);
    }
    @Override
    public void down(SQLiteDatabase database) {
        Timber.d("run migration down: " + getClass().getName());

        database.execSQL("DROP TABLE IF EXISTS DBMinutesStepRecord");
    }
}
