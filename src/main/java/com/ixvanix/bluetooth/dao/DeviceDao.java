/*
 * Maps Device entities to the DEVICE table, with ADDRESS as a text primary key and MODEL as a
 * non-null integer. greenDAO's AbstractDao calls these hooks to bind values on insert or update
 * and to build or refill entities from cursor rows. The entity key is the address string, not the
 * SQLite row id.
 */
package com.ixvanix.bluetooth.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DeviceDao extends AbstractDao<Device, String> {

    public static final String TABLENAME = "DEVICE";

    public static class Properties {
        /**
         * Property ordinals 0 and 1 must match the column order used by createTable, bindValues
         * and the readEntity offsets.
         */
        public final static Property Address = new Property(0, String.class, "address", true, "ADDRESS");
        public final static Property Model = new Property(1, int.class, "model", false, "MODEL");
    }

    public DeviceDao(DaoConfig config) {
        super(config);
    }

    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table is a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DEVICE' (" + //
                "'ADDRESS' TEXT PRIMARY KEY NOT NULL ," + // 0: address
                "'MODEL' INTEGER NOT NULL );"); // 1: model
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DEVICE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        stmt.clearBindings();
        // Statement bind indices start at 1, while cursor columns are read from offset + 0, so
        // address is bind 1 and column offset + 0.
        stmt.bindString(1, entity.getAddress());
        stmt.bindLong(2, entity.getModel());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the address column at the row's offset, read as a string.
        return cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // Builds a new entity from two consecutive columns starting at offset; the offset lets the
        // same row format be read from joined queries.
        Device entity = new Device( //
                cursor.getString(offset + 0), // address
                cursor.getInt(offset + 1) // model
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Overwrites both fields of an existing entity in place instead of allocating a new one.
        entity.setAddress(cursor.getString(offset + 0));
        entity.setModel(cursor.getInt(offset + 1));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Device entity, long rowId) {
        // The key is the address itself, so the rowId from the insert is ignored and the entity's
        // key does not change.
        return entity.getAddress();
    }

    /** @inheritdoc */
    @Override
    public String getKey(Device entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getAddress();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows update() to be used on these entities.
        return true;
    }
}
