/*
 * Stores per-device BioHrvData readings in a SQLite table named by the caller, through the shared
 * mDB handle that must be open before any call. Each reading is flattened together with the device
 * MAC into one row, either by a plain insert or by saveBioHrv, which updates the existing row for
 * the same device and date. queryBioHrvRecords returns all of a device's rows sorted by date, and
 * querySpecificBioHrv returns the one at an exact date. Both rebuild BioHrvData with the date
 * converted back to milliseconds through UtilTime, while deleteRecords clears a device's rows.
 */
package com.ralneza.bodysensor.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class DBBioHrvRecord {

    /**
     * Not assigned in this class, yet every method dereferences it, so the owner must supply an
     * open database first.
     */
    protected SQLiteDatabase mDB;

    /**
     * Date sort direction; val is the SQL keyword that getOrder appends.
     */
    public enum ORDER {
        ASC("ASC"), DESC("DESC");

        private String val;

        ORDER(String s) {
            val = s;
        }

        public String getVal() {
            return val;
        }
    }

    /**
     * Some constant names differ from the stored names; for example, PRESSURED is pressureb and
     * BADT_AGE is body_age, so statements should go through these constants.
     */
    public class COLUMN {

        public static final String _ID = "_id";
        public static final String DEVICE_MAC = "deviceMac";
        public static final String SDNN = "sdnn";
        public static final String LF = "lf";
        public static final String HF = "hf";
        public static final String LF_HF = "lf_hf";
        public static final String PRESSURED = "pressureb";
        public static final String FATIGUE = "fatigue";
        public static final String BADT_AGE = "body_age";
        public static final String HRM = "hrm";
        public static final String DATE = "date";
        public static final String RECORD_TYPE = "record_type";
        public static final String RECORD_HZ = "record_hz";

    }

    /**
     * There is no existence check, so calling twice for one date stores two rows. The trans_type
     * and trans_hz fields land in the record_type and record_hz columns.
     */
    protected void inserBioHrv(String tableName, String deviceMac, BioHrvData bioHrvData) {

        final ContentValues values = new ContentValues();
        values.put(COLUMN.DEVICE_MAC, deviceMac);
        values.put(COLUMN.SDNN, bioHrvData.sdnn);
        values.put(COLUMN.LF, bioHrvData.lf);
        values.put(COLUMN.HF, bioHrvData.hf);
        values.put(COLUMN.LF_HF, bioHrvData.lf_hf);
        values.put(COLUMN.PRESSURED, bioHrvData.pressureb);
        values.put(COLUMN.FATIGUE, bioHrvData.fatigue);
        values.put(COLUMN.BADT_AGE, bioHrvData.body_age);
        values.put(COLUMN.HRM, bioHrvData.hrm);
        values.put(COLUMN.DATE, UtilTime.getUnixTime(bioHrvData.date.getTime()));
        values.put(COLUMN.RECORD_TYPE, bioHrvData.trans_type);
        values.put(COLUMN.RECORD_HZ, bioHrvData.trans_hz);
        mDB.insert(tableName, null, values);
    }

    protected void saveBioHrv(String tableName, String deviceMac, BioHrvData bioHrvData) {
        // This calendar only feeds the date in the match clause; the stored date is converted from
        // bioHrvData.date directly.
        UtilCalendar utilCalendar = new UtilCalendar(bioHrvData.date);

        final ContentValues values = new ContentValues();
        values.put(COLUMN.DEVICE_MAC, deviceMac);

        values.put(COLUMN.SDNN, bioHrvData.sdnn);
        values.put(COLUMN.LF, bioHrvData.lf);
        values.put(COLUMN.HF, bioHrvData.hf);
        values.put(COLUMN.LF_HF, bioHrvData.lf_hf);
        values.put(COLUMN.PRESSURED, bioHrvData.pressureb);
        values.put(COLUMN.FATIGUE, bioHrvData.fatigue);
        values.put(COLUMN.BADT_AGE, bioHrvData.body_age);
        values.put(COLUMN.HRM, bioHrvData.hrm);
        values.put(COLUMN.DATE, UtilTime.getUnixTime(bioHrvData.date.getTime()));
        values.put(COLUMN.RECORD_TYPE, bioHrvData.trans_type);
        values.put(COLUMN.RECORD_HZ, bioHrvData.trans_hz);

        // The match key is just device and date, so a new reading at an existing date overwrites
        // every measured field of that row instead of adding one.
        final String selection = COLUMN.DEVICE_MAC + "=?" + " AND " + COLUMN.DATE + "=\"" + Long.toString(utilCalendar.getUnixTime()) + "\"";
        final String[] selectionArgs = new String[]{deviceMac};
        // Only the count is used, and the cursor is closed before the insert or update runs.
        Cursor cursor = mDB.query(true, tableName, new String[]{COLUMN.DEVICE_MAC}, selection, selectionArgs, null, null, null, null);
        int dataCount = cursor.getCount();
        cursor.close();
        if (0 == dataCount) {
            // insert returns -1 on failure, which is logged, not thrown.
            if (-1 == mDB.insert(tableName, null, values)) {
                Timber.e("Could not save BioHrvDate");
            }
        } else {

            // Extra matches are only logged; the update then rewrites all of them with the same
            // values.
            if (dataCount > 1) {
                Timber.e("!! Assume that there is at most one row !!");
            }

            mDB.update(tableName, values, selection, selectionArgs);
        }

    }

    /**
     * This is a distinct query sorted by date in the requested direction, so identical rows come
     * back once. It returns an empty list, never null, for a device with no rows.
     */
    protected List<BioHrvData> queryBioHrvRecords(String tableName, String deviceMac, ORDER order) {

        // Unlike the exercise reads, there is no date range here: every row of the device is
        // returned.
        final Cursor cursor = mDB.query(true, tableName, new String[]{
                        COLUMN.DEVICE_MAC,
                        COLUMN.SDNN,
                        COLUMN.LF,
                        COLUMN.HF,
                        COLUMN.LF_HF,
                        COLUMN.PRESSURED,
                        COLUMN.FATIGUE,
                        COLUMN.BADT_AGE,
                        COLUMN.HRM,
                        COLUMN.DATE,
                        COLUMN.RECORD_TYPE,
                        COLUMN.RECORD_HZ},
                COLUMN.DEVICE_MAC + "=?",
                new String[]{deviceMac}, null, null, getOrder(order), null);

        List<BioHrvData> bioHrvDataList = new ArrayList<>();
        try {

            if (cursor.moveToFirst()) {
                do {
                    // sdnn, lf, hf and lf_hf are read as strings and the other measures as ints.
                    // The locals are passed positionally to the BioHrvData constructor below, so
                    // their order there decides which field gets which value.
                    String sdnn = cursor.getString(cursor.getColumnIndex(COLUMN.SDNN));
                    String lf = cursor.getString(cursor.getColumnIndex(COLUMN.LF));
                    String hf = cursor.getString(cursor.getColumnIndex(COLUMN.HF));
                    String lf_hf = cursor.getString(cursor.getColumnIndex(COLUMN.LF_HF));
                    int pressureb = cursor.getInt(cursor.getColumnIndex(COLUMN.PRESSURED));
                    int fatigue = cursor.getInt(cursor.getColumnIndex(COLUMN.FATIGUE));
                    int body_age = cursor.getInt(cursor.getColumnIndex(COLUMN.BADT_AGE));
                    int hrm = cursor.getInt(cursor.getColumnIndex(COLUMN.HRM));
                    // Dates are stored converted by UtilTime.getUnixTime, so the raw long is
                    // turned back into milliseconds before building the Date.
                    long date = cursor.getLong(cursor.getColumnIndex(COLUMN.DATE));
                    int trans_ty = cursor.getInt(cursor.getColumnIndex(COLUMN.RECORD_TYPE));
                    int hz = cursor.getInt(cursor.getColumnIndex(COLUMN.RECORD_HZ));

                    BioHrvData bioHrvData = new BioHrvData(sdnn, lf, hf, lf_hf, pressureb, fatigue, body_age, hrm,
                            new Date(UtilTime.getMillisecond(date)), trans_ty, hz);
                    bioHrvDataList.add(bioHrvData);
                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bioHrvDataList;
    }



    /**
     * Matches only the device's rows whose stored timestamp equals the given date's converted
     * value. It returns null when none match, and if several share the timestamp only the first
     * row read is returned.
     */
    public BioHrvData querySpecificBioHrv(String tableName,  String deviceMac, Date date) {


        // The converted date is written into the clause as a number, while the MAC stays the
        // single bound argument. Because all matches share one date, the ascending sort does not
        // decide which one comes first.
        final Cursor cursor = mDB.query(true, tableName, new String[]{
                        COLUMN.DEVICE_MAC,
                        COLUMN.SDNN,
                        COLUMN.LF,
                        COLUMN.HF,
                        COLUMN.LF_HF,
                        COLUMN.PRESSURED,
                        COLUMN.FATIGUE,
                        COLUMN.BADT_AGE,
                        COLUMN.HRM,
                        COLUMN.DATE,
                        COLUMN.RECORD_TYPE,
                        COLUMN.RECORD_HZ},
                COLUMN.DEVICE_MAC + "=? AND " + COLUMN.DATE + "=" + UtilTime.getUnixTime(date.getTime()),
                new String[]{deviceMac}, null, null, getOrder(ORDER.ASC), null);

        BioHrvData bioHrvData = null;
        try {

            if (cursor.moveToFirst()) {

                    String sdnn = cursor.getString(cursor.getColumnIndex(COLUMN.SDNN));
                    String lf = cursor.getString(cursor.getColumnIndex(COLUMN.LF));
                    String hf = cursor.getString(cursor.getColumnIndex(COLUMN.HF));
                    String lf_hf = cursor.getString(cursor.getColumnIndex(COLUMN.LF_HF));
                    int pressureb = cursor.getInt(cursor.getColumnIndex(COLUMN.PRESSURED));
                    int fatigue = cursor.getInt(cursor.getColumnIndex(COLUMN.FATIGUE));
                    int body_age = cursor.getInt(cursor.getColumnIndex(COLUMN.BADT_AGE));
                    int hrm = cursor.getInt(cursor.getColumnIndex(COLUMN.HRM));
                    // oviritime holds the stored date value, converted back to milliseconds for
                    // the Date below.
                    long oviritime = cursor.getLong(cursor.getColumnIndex(COLUMN.DATE));
                    int trans_ty = cursor.getInt(cursor.getColumnIndex(COLUMN.RECORD_TYPE));
                    int hz = cursor.getInt(cursor.getColumnIndex(COLUMN.RECORD_HZ));

                    bioHrvData = new BioHrvData(sdnn, lf, hf, lf_hf, pressureb, fatigue, body_age, hrm,
                            new Date(UtilTime.getMillisecond(oviritime)), trans_ty, hz);

            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bioHrvData;
    }

    private String getSelection(String deviceMac, Date startDate, Date endDate) {
        // Builds an inclusive date-range clause. Unlike the other selections here, the MAC is
        // written into the text between double quotes, so this clause needs no selection argument.
        return new StringBuffer()
                .append(COLUMN.DEVICE_MAC)
                .append("=")
                .append("\"")
                .append(deviceMac)
                .append("\"")
                .append(" AND ")
                .append(COLUMN.DATE)
                .append(">=")
                .append(UtilTime.getUnixTime(startDate.getTime()))
                .append(" AND ")
                .append(COLUMN.DATE)
                .append("<=")
                .append(UtilTime.getUnixTime(endDate.getTime()))
                .toString();
    }

    private String getOrder(ORDER order) {
        // A null order throws here, since val is read directly.
        return COLUMN.DATE + " " + order.val;
    }

    public boolean deleteRecords(String tableName, String deviceMac) {
        // Removes all rows of the device in that table and returns true only when at least one row
        // was deleted.
        return mDB.delete(tableName, COLUMN.DEVICE_MAC + "=?", new String[]{deviceMac}) > 0;
    }
}
