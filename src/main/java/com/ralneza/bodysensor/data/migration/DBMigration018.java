/*
 * Adds an init_gomore integer column with default 0 to DBDevice in one transaction; down only
 * logs. updateDeviceTable builds its statement with alterColumnSqlGoMore, which differs from
 * alterColumnSql only in the column type and default.
 */
package com.ralneza.bodysensor.data.migration;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import timber.log.Timber;

public class DBMigration018 implements DBMigration {
    @Override
    public void up(SQLiteDatabase database) {
        Timber.d("run migration up: " + getClass().getName());
        database.beginTransaction();
        try {
            updateDeviceTable(database, "DBDevice");

            database.setTransactionSuccessful();
            Timber.d("run database migration error: DBMigration018: success");
        } catch (SQLiteException exception) {
            Timber.e("run database migration error: DBMigration018: " + exception.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    private void updateDeviceTable(SQLiteDatabase database, String tableName) {
        // Existing device rows read 0 afterward; a duplicate column raises SQLiteException, which
        // is logged and rolled back.
        database.execSQL(alterColumnSqlGoMore(tableName, "init_gomore"));
    }

    private String alterColumnSql(String tableName, String columnName) {
        // Builds a NOT NULL text column with an empty default, since SQLite refuses to add a NOT
        // NULL column without a non-null default.
        String sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT NOT NULL DEFAULT \"\";", tableName, columnName);
        Timber.d("execute sql command: " + sql);
        return sql;
    }

    private String alterColumnSqlGoMore(String tableName, String columnName) {
        String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0;", tableName, columnName);
        Timber.d("execute sql command: " + sql);
        return sql;
    }

    @Override
    public void down(SQLiteDatabase database) {
        Timber.d("run migration down: " + getClass().getName());
    }
}
