/*
 * Drops DBReminderRecord, discarding its rows, and creates the table defined by
 * DBUserReminderRecord, both within one transaction so a failed create also undoes the drop.
 * SQLiteException is logged, not rethrown; down is empty.
 */
package com.ralneza.bodysensor.data.migration;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ralneza.bodysensor.data.user.DBUserReminderRecord;

import timber.log.Timber;

public class DBMigration013 implements DBMigration {

    @Override
    public void up(SQLiteDatabase database) {
        Timber.d("run migration up: " + getClass().getName());
        database.beginTransaction();
        try {
            database.execSQL("DROP TABLE IF EXISTS DBReminderRecord");

            // The transaction is marked successful only after the create returns.
            DBUserReminderRecord.createTable(database);
            database.setTransactionSuccessful();
        } catch (SQLiteException exception) {
            Timber.e("run database DBMigration013 error: DBMigration013: " + exception.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void down(SQLiteDatabase database) {
    }
}
