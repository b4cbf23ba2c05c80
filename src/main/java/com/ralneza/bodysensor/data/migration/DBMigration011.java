/*
 * Drops DBMinutesMoveRecord, adds a lastMinutesSyncDate text column to DBProfile, DBDevice and
 * DBDevice_Group, and creates the tables of DBUserMinutesMoveRecord, DBUserBioBpRecord and
 * DBUserBioExerciseCountsRecord, all in one transaction. updateDeviceTable is called for the
 * profile table as well, and alterColumnSql builds each statement. On SQLiteException the catch
 * logs it and up still returns normally; down only logs.
 */
package com.ralneza.bodysensor.data.migration;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ralneza.bodysensor.data.user.DBUserBioBpRecord;
import com.ralneza.bodysensor.data.user.DBUserBioExerciseCountsRecord;
import com.ralneza.bodysensor.data.user.DBUserMinutesMoveRecord;

import timber.log.Timber;

public class DBMigration011 implements DBMigration {

    @Override
    public void up(SQLiteDatabase database) {
        Timber.d("run migration up: " + getClass().getName());
        database.beginTransaction();
        try {
            // Dropping before the creates means any rows in DBMinutesMoveRecord are discarded
            // rather than carried over.
            database.execSQL("DROP TABLE IF EXISTS DBMinutesMoveRecord");

            updateDeviceTable(database, "DBProfile");
            updateDeviceTable(database, "DBDevice");
            updateDeviceTable(database, "DBDevice_Group");

            DBUserMinutesMoveRecord.createTable(database);
            DBUserBioBpRecord.createTable(database);
            DBUserBioExerciseCountsRecord.createTable(database);

            // Set only once all three tables exist. If any step throws, the catch logs it and
            // endTransaction rolls the whole migration back.
            database.setTransactionSuccessful();
            Timber.d("run database migration error: DBMigration011: success");
        } catch (SQLiteException exception) {
            Timber.e("run database migration error: DBMigration011: " + exception.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    private void updateDeviceTable(SQLiteDatabase database, String tableName) {
        // A second run on the same tables throws a duplicate column SQLiteException, which rolls
        // back every step of up.
        database.execSQL(alterColumnSql(tableName, "lastMinutesSyncDate"));
    }

    private String alterColumnSql(String tableName, String columnName) {
        String sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT NOT NULL DEFAULT \"\";", tableName, columnName);
        Timber.d("execute sql command: " + sql);
        return sql;
    }

    @Override
    public void down(SQLiteDatabase database) {
        Timber.d("run migration down: " + getClass().getName());
    }
}
