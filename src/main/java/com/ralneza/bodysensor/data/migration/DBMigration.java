/*
 * One schema step, with up to apply it and down as its reverse hook.
 */
package com.ralneza.bodysensor.data.migration;

import android.database.sqlite.SQLiteDatabase;

public interface DBMigration {
    void up(SQLiteDatabase database);
    void down(SQLiteDatabase database);
}
