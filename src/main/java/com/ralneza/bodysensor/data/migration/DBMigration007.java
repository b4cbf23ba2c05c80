/*
 * Creates the DBEmergencyContact table and copies the emergency contact name and phone read from
 * SharedPrefWrapper into it as one row. up creates the table first, then looks up a profile id in
 * DBProfile, and inserts the contact only if one was found; getProfileId returns -1 when there is
 * none. The insert runs in its own transaction, the table creation does not. down drops the table.
 */
package com.ralneza.bodysensor.data.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;

import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.sos.DBEmergencyContact;

import timber.log.Timber;

public class DBMigration007 implements DBMigration {
    @Override
    public void up(SQLiteDatabase database) {
        Timber.d("run migration up: " + getClass().getName());

        DBEmergencyContact.createTable(database);

        long profileId = getProfileId(database);
        // With no profile row the migration stops here, leaving the new table empty.
        if(profileId == -1) return;

        insertExistedContact(database, profileId);
    }

    private long getProfileId(SQLiteDatabase database) {
        long profileId = -1;
        // Distinct query over DBProfile _ID values with no filter or order; only the first row is
        // used, so with several profiles the pick follows SQLite's row order.
        Cursor unsupportedDataCursor = database.query(true, "DBProfile", new String[] { BaseColumns._ID },
                null, null, null, null,
                null, null);
        try {
            if (unsupportedDataCursor.getCount() > 0) {
                unsupportedDataCursor.moveToFirst();
                profileId = unsupportedDataCursor.getLong(unsupportedDataCursor.getColumnIndex(BaseColumns._ID));
            }
        } catch (SQLiteException exception) {
            Timber.e("run database migration error: DBMigration007: " + exception.getMessage());
        } finally {
            // Closing in finally releases the cursor even when reading from it throws.
            unsupportedDataCursor.close();
        }

        return profileId;
    }

    private void insertExistedContact(SQLiteDatabase database, long profileId) {
        database.beginTransaction();
        try {
            SharedPrefWrapper pref = SharedPrefWrapper.getInstance();

            ContentValues values = new ContentValues();
            values.put("profileId", profileId);
            values.put("name", pref.getEmergencyContactName());
            // Email is written as an empty string; only name and phone come from the preferences.
            values.put("email", "");
            values.put("phone", pref.getEmergencyContactPhone());

            database.insert("DBEmergencyContact", null, values);

            database.setTransactionSuccessful();
            Timber.d("run database migration error: DBMigration007: success");
        } catch (SQLiteException exception) {
            Timber.e("run database migration error: DBMigration007: " + exception.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void down(SQLiteDatabase database) {
        Timber.d("run migration down: " + getClass().getName());
        database.execSQL("DROP TABLE IF EXISTS DBEmergencyContact");
    }
}
