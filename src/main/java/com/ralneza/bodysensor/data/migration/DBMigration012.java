/*
 * Replaces DBRawDataRecord and DBBioExerciseDataRecord with the tables created by
 * DBUserRawDataRecord and DBUserBioExerciseDataRecord, discarding old rows, in one transaction. On
 * SQLiteException the catch logs it and endTransaction rolls back, leaving both old tables in
 * place; down does nothing.
 */
package com.ralneza.bodysensor.data.migration;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ralneza.bodysensor.data.user.DBUserBioExerciseDataRecord;
import com.ralneza.bodysensor.data.user.DBUserRawDataRecord;

import timber.log.Timber;

public class DBMigration012 implements DBMigration {

    @Override
    public void up(SQLiteDatabase database) {
        Timber.d("run migration up: " + getClass().getName());
        database.beginTransaction();
        try {
            // Both drops run before either create, so a create that reuses one of these names
            // finds it free.
            database.execSQL("DROP TABLE IF EXISTS DBRawDataRecord");
            database.execSQL("DROP TABLE IF EXISTS DBBioExerciseDataRecord");

            DBUserRawDataRecord.createTable(database);
            DBUserBioExerciseDataRecord.createTable(database);

            database.setTransactionSuccessful();
        } catch (SQLiteException exception) {
            Timber.e("run database DBMigration012 error: DBMigration012: " + exception.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void down(SQLiteDatabase database) {
    }

}
