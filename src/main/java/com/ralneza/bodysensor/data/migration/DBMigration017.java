/*
 * Adds a restingHeartRate integer column to DBProfile in one transaction; down only logs.
 * alterColumnSql fixes the default in the SQL text, so every existing profile row reads 72
 * afterward, as does any later insert that omits the column.
 */
package com.ralneza.bodysensor.data.migration;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import timber.log.Timber;

public class DBMigration017 implements DBMigration {
    @Override
    public void up(SQLiteDatabase database) {
        Timber.d("run migration up: " + getClass().getName());
        database.beginTransaction();
        try {
            updateDeviceTable(database, "DBProfile");

            database.setTransactionSuccessful();
            Timber.d("run database migration error: DBMigration017: success");
        } catch (SQLiteException exception) {
            Timber.e("run database migration error: DBMigration017: " + exception.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    private void updateDeviceTable(SQLiteDatabase database, String tableName) {
        // Running this twice throws a duplicate column SQLiteException; it is logged and the
        // transaction rolls back, leaving the earlier column as is.
        database.execSQL(alterColumnSql(tableName, "restingHeartRate"));
    }

    private String alterColumnSql(String tableName, String columnName) {
        String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 72;", tableName, columnName);
        Timber.d("execute sql command: " + sql);
        return sql;
    }

    @Override
    public void down(SQLiteDatabase database) {
        Timber.d("run migration down: " + getClass().getName());
    }
}
