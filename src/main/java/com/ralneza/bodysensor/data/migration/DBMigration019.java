/*
 * Creates the tables defined by DBUserGoMoreCountsRecord and DBUserGoMoreDataRecord in one
 * transaction, so a SQLiteException from the second create also undoes the first. The failure is
 * only logged and up returns normally; down only logs and removes nothing.
 */
package com.ralneza.bodysensor.data.migration;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ralneza.bodysensor.data.user.DBUserGoMoreCountsRecord;
import com.ralneza.bodysensor.data.user.DBUserGoMoreDataRecord;

import timber.log.Timber;

public class DBMigration019 implements DBMigration {
    @Override
    public void up(SQLiteDatabase database) {
        Timber.d("run migration up: " + getClass().getName());
        database.beginTransaction();
        try {
            // Unlike 010 to 014, nothing is dropped first, so if a table of the same name already
            // exists, the outcome depends on how createTable handles it.
            DBUserGoMoreCountsRecord.createTable(database);
            DBUserGoMoreDataRecord.createTable(database);

            database.setTransactionSuccessful();
            Timber.d("run database migration error: DBMigration019: success");
        } catch (SQLiteException exception) {
            Timber.e("run database migration error: DBMigration019: " + exception.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    private String alterColumnSql(String tableName, String columnName) {
        String sql = String.format("ALTER TABLE %s DROP COLUMN %s ;", tableName, columnName);
        Timber.d("execute sql command: " + sql);
        return sql;
    }

    @Override
    public void down(SQLiteDatabase database) {
        Timber.d("run migration down: " + getClass().getName());
    }
}
