/*
 * Adds two integer columns, record_type and record_hz, to DBBioHrvRecord in one transaction, each
 * defaulting to 0 so existing rows read 0. up calls updateDeviceTable, which runs one ALTER per
 * column built by alterColumnSql; down only logs.
 */
package com.ralneza.bodysensor.data.migration;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import timber.log.Timber;

public class DBMigration015 implements DBMigration {

    @Override
    public void up(SQLiteDatabase database) {
        Timber.d("run migration up: " + getClass().getName());
        database.beginTransaction();
        try {
            // If either column already exists, the SQLiteException is caught and the transaction
            // rolls back, so neither column is kept from this run.
            updateDeviceTable(database, "DBBioHrvRecord");

            database.setTransactionSuccessful();
            Timber.d("run database migration error: DBMigration006: success");
        } catch (SQLiteException exception) {
            Timber.e("run database migration error: DBMigration006: " + exception.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    private void updateDeviceTable(SQLiteDatabase database, String tableName) {
        database.execSQL(alterColumnSql(tableName, "record_type"));
        database.execSQL(alterColumnSql(tableName, "record_hz"));
    }

    private String alterColumnSql(String tableName, String columnName) {
        String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0;", tableName, columnName);
        Timber.d("execute sql command: " + sql);
        return sql;
    }

    @Override
    public void down(SQLiteDatabase database) {
        Timber.d("run migration down: " + getClass().getName());
    }
}
