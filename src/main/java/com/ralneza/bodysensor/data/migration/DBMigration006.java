/*
 * Adds the columns fw_revision, hw_revision, sw_revision and serial_number to both DBDevice and
 * DBDevice_Group inside one transaction, so either all eight columns appear or none do. up calls
 * updateDeviceTable once per table, which runs one ALTER per column built by alterColumnSql; down
 * only logs.
 */
package com.ralneza.bodysensor.data.migration;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import timber.log.Timber;

public class DBMigration006 implements DBMigration {

    @Override
    public void up(SQLiteDatabase database) {
        Timber.d("run migration up: " + getClass().getName());
        database.beginTransaction();
        try {
            updateDeviceTable(database, "DBDevice");
            updateDeviceTable(database, "DBDevice_Group");

            database.setTransactionSuccessful();
            Timber.d("run database migration error: DBMigration006: success");
        } catch (SQLiteException exception) {
            Timber.e("run database migration error: DBMigration006: " + exception.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    private void updateDeviceTable(SQLiteDatabase database, String tableName) {
        // If a column already exists, execSQL throws SQLiteException; the catch in up logs it and
        // endTransaction rolls back, so up returns normally with nothing changed.
        database.execSQL(alterColumnSql(tableName, "fw_revision"));
        database.execSQL(alterColumnSql(tableName, "hw_revision"));
        database.execSQL(alterColumnSql(tableName, "sw_revision"));
        database.execSQL(alterColumnSql(tableName, "serial_number"));
    }

    private String alterColumnSql(String tableName, String columnName) {
        // SQLite refuses to add a NOT NULL column without a non-null default, so the default fills
        // every existing row.
        String sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT NOT NULL DEFAULT \"\";", tableName, columnName);
        Timber.d("execute sql command: " + sql);
        return sql;
    }

    @Override
    public void down(SQLiteDatabase database) {
        Timber.d("run migration down: " + getClass().getName());
    }
}
