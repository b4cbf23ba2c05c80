/*
 * Adds training_effect, recover_time and is_gomore as integer columns with default 0 to
 * DBBioExerciseCountsRecord, inside a single transaction. updateDeviceTable issues the three ALTER
 * statements in order, each built by alterColumnSql; down only logs.
 */
package com.ralneza.bodysensor.data.migration;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import timber.log.Timber;

public class DBMigration016 implements DBMigration {

    @Override
    public void up(SQLiteDatabase database) {
        Timber.d("run migration up: " + getClass().getName());
        database.beginTransaction();
        try {
            updateDeviceTable(database, "DBBioExerciseCountsRecord");

            database.setTransactionSuccessful();
            Timber.d("run database migration error: DBMigration016: success");
        } catch (SQLiteException exception) {
            Timber.e("run database migration error: DBMigration016: " + exception.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    private void updateDeviceTable(SQLiteDatabase database, String tableName) {
        // If the second or third ALTER throws, the rollback also removes the columns already
        // added, since nothing commits before setTransactionSuccessful.
        database.execSQL(alterColumnSql(tableName, "training_effect"));
        database.execSQL(alterColumnSql(tableName, "recover_time"));
        database.execSQL(alterColumnSql(tableName, "is_gomore"));

    }

    private String alterColumnSql(String tableName, String columnName) {
        // Without NOT NULL, later inserts can still store null here; the default applies only when
        // a value is omitted.
        String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0;", tableName, columnName);
        Timber.d("execute sql command: " + sql);
        return sql;
    }

    @Override
    public void down(SQLiteDatabase database) {
        Timber.d("run migration down: " + getClass().getName());
    }
}
