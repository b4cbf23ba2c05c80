/*
 * Adds activity_score and zone_group text columns to DBGoMoreCountsRecord unless they are already
 * there, inside one transaction. updateDeviceTable first probes the table's columns and returns
 * early when activity_score exists, so running up on a table from 019 changes nothing instead of
 * failing with a duplicate column error. down only logs.
 */
package com.ralneza.bodysensor.data.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import timber.log.Timber;

public class DBMigration020 implements DBMigration{
    @Override
    public void up(SQLiteDatabase database) {
        Timber.d("run migration up: " + getClass().getName());
        database.beginTransaction();
        try {
            updateDeviceTable(database, "DBGoMoreCountsRecord");

            database.setTransactionSuccessful();
            Timber.d("run database migration error: DBMigration020: success");
        } catch (SQLiteException exception) {
            Timber.e("run database migration error: DBMigration020: " + exception.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    private void updateDeviceTable(SQLiteDatabase database, String tableName) {
        // 019 creates the table with both columns, so only a table made before 019 lacks them.
        Cursor cursor = database.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
        boolean hasColumns = cursor.getColumnIndex("activity_score") >= 0;
        cursor.close();
        // Only activity_score is checked; zone_group is taken to be present or absent along with
        // it.
        if (hasColumns) return;
        database.execSQL(activityScoreAlterColumnSql(tableName, "activity_score"));
        database.execSQL(zoneAlterColumnSql(tableName, "zone_group"));
    }

    private String zoneAlterColumnSql(String tableName, String columnName) {
        String sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT NOT NULL DEFAULT \"\";", tableName, columnName);
        Timber.d("execute sql command: " + sql);
        return sql;
    }

    private String activityScoreAlterColumnSql(String tableName, String columnName) {
        String sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT NOT NULL DEFAULT 0", tableName,columnName);
        Timber.d("execute sql command: " + sql);
        return sql;
    }

    @Override
    public void down(SQLiteDatabase database) {
        Timber.d("run migration down: " + getClass().getName());
    }
}
