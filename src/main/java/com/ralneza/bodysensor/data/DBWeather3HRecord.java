/*
 * Stores three-hour weather records in an SQLite table, one row per date in seconds, and reads
 * them back as WeatherData objects. One shared instance is built by init around a database
 * connection and returned by getInstance, which gives null before init or after releaseInstance.
 * saveWeathers stamps eight items with dates three hours apart and passes each through save, which
 * updates the row holding that exact date or inserts a new one. Both list readers return up to
 * eight rows at or after a start date, in ascending date order. createTable must have run on the
 * connection before the other methods query it, and isTableExist reports whether it has.
 */
package com.ralneza.bodysensor.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.weather.WeatherData;
import com.ixvanix.bluetooth.weather.WeatherSimpleData;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DBWeather3HRecord {
    /**
     * Column names shared by createTable, both read projections, save and the lookups, so renaming
     * a constant changes the SQL everywhere at once but leaves an already created table with its
     * old column name.
     */
    public class COLUMN {
        public static final String _ID 				= "_id";
        public static final String DATE 			= "date";
        public static final String CITY 			= "city";
        public static final String CITY_ID 			= "city_id";
        public static final String HUMIDITY 		= "humidity";
        public static final String TEMP_C 			= "temp_c";
        public static final String TEMP_F 			= "temp_f";
        public static final String TEMP_MAX_C 		= "temp_max_c";
        public static final String TEMP_MAX_F 		= "temp_max_f";
        public static final String TEMP_MIN_C 		= "temp_min_c";
        public static final String TEMP_MIN_F 		= "temp_min_f";
        public static final String DAILY_TEMP_MAX_C = "daily_temp_max_c";
        public static final String DAILY_TEMP_MAX_F = "daily_temp_max_f";
        public static final String DAILY_TEMP_MIN_C = "daily_temp_min_c";
        public static final String DAILY_TEMP_MIN_F = "daily_temp_min_f";
        public static final String WEATHER_ICON_ID 	= "weather_icon_id";
        public static final String WEATHER_ID 		= "weather_id";
    }
    /**
     * Table name, also matched against sqlite_master by isTableExist.
     */
    public static final String TABLE = "DBWeather3HRecord";
    /**
     * Eight slots of three hours cover 24 hours; this caps how many items saveWeathers reads and
     * how many rows each list query returns.
     */
    public static final int RECORDS_IN_DAY = 8;
    /**
     * Three hours in seconds, 10800, matching the seconds stored in the date column.
     */
    public static final int RECORDS_INTERVAL = 60 * 60 * 3;
    /**
     * Set once by the constructor and used by every query; the class never opens or closes it.
     */
    protected SQLiteDatabase mDB;		// Database connection

    /**
     * Because of IF NOT EXISTS, calling this again does nothing, and an existing table keeps its
     * old columns when this definition changes.
     */
    public static void createTable(SQLiteDatabase db){
        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE).append(" (");
        // INTEGER PRIMARY KEY makes _id the SQLite rowid, filled in on insert since save never
        // supplies it.
        sb.append(COLUMN._ID).append(" INTEGER PRIMARY KEY,");
        sb.append(COLUMN.DATE).append(" INTEGER,");				// seconds
        sb.append(COLUMN.CITY_ID).append(" INTEGER,");
        sb.append(COLUMN.CITY).append(" TEXT ,");
        sb.append(COLUMN.TEMP_F).append(" REAL,");
        sb.append(COLUMN.TEMP_C).append(" REAL,");
        sb.append(COLUMN.TEMP_MIN_F).append(" REAL,");
        sb.append(COLUMN.TEMP_MIN_C).append(" REAL,");
        sb.append(COLUMN.TEMP_MAX_F).append(" REAL,");
        sb.append(COLUMN.TEMP_MAX_C).append(" REAL,");
        sb.append(COLUMN.DAILY_TEMP_MIN_F).append(" REAL,");
        sb.append(COLUMN.DAILY_TEMP_MIN_C).append(" REAL,");
        sb.append(COLUMN.DAILY_TEMP_MAX_F).append(" REAL,");
        sb.append(COLUMN.DAILY_TEMP_MAX_C).append(" REAL,");
        sb.append(COLUMN.HUMIDITY).append(" INTEGER,");
        sb.append(COLUMN.WEATHER_ID).append(" INTEGER,");
        sb.append(COLUMN.WEATHER_ICON_ID).append(" INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /***************************************************************************
    Constructor & instance
     ***************************************************************************/
    private DBWeather3HRecord(SQLiteDatabase db) {
        mDB = db;
    }

    /**
     * The one shared instance, null until init runs.
     */
    private static DBWeather3HRecord sManager 	= null;

    // Retrieves an instance of the database manager
    public static synchronized DBWeather3HRecord getInstance() {
        // Returns whatever init stored, so callers must handle null before init or after
        // releaseInstance.
        return sManager;
    }

    /**
     * Only a call made while no instance exists binds a connection; later calls with a different
     * db are ignored until releaseInstance clears the instance.
     */
    public static void init( SQLiteDatabase db ) {
        if( sManager == null ) {
            sManager = new DBWeather3HRecord(db);
        }
    }

    /**
     * Only drops the shared reference; the connection stays open, and an instance a caller still
     * holds keeps working against it.
     */
    public void releaseInstance(){
        sManager = null;
    }

    /**
     * Delegates straight to save, so the same insert-or-update rules apply.
     */
    public void saveWeather(WeatherData data) {
        save(data);
    }

    /**
     * Reads exactly the first eight items, so a shorter list throws IndexOutOfBoundsException and
     * extra items are ignored; dt is the date of the first item. For dt = 1000 the items get 1000,
     * 11800, 22600 and so on up to 76600.
     */
    public void saveWeathers(List<WeatherData> list, long dt) {
        for( int i=0 ; i<RECORDS_IN_DAY ; i++ ) {
            WeatherData item = list.get(i);
            // Overwrites the date on the caller's own objects, so after the call the list carries
            // the stored dates.
            item.dt = dt;
            saveWeather(item);
            dt += RECORDS_INTERVAL;
        }
    }

    /**
     * Takes the first row of the ascending query, so it returns the earliest record at or after
     * date, not an exact match; with rows at 1000 and 11800 and date 5000 it returns the 11800
     * row, and null when no row is that late.
     */
    public WeatherData getWeatherByDate(long date) {
        List<WeatherData> list;

        list = getWeathersByDate(date);
        if( list.size() == 0)
            return null;
        else
            return list.get(0);
    }

    public List<WeatherData> getWeathersByDate(long date) {
        // Capacity sized for the eight-row limit of the query below.
        List<WeatherData> list = new ArrayList<WeatherData>(RECORDS_IN_DAY);

        String qDate = COLUMN.DATE 		+ ">=" + "\"" + Long.toString(date) + "\"";
        String where = qDate;

        String[] columns = {
                COLUMN.DATE,
                COLUMN.CITY,
                COLUMN.CITY_ID,
                COLUMN.HUMIDITY,

                COLUMN.TEMP_C,
                COLUMN.TEMP_F,

                COLUMN.TEMP_MAX_C,
                COLUMN.TEMP_MAX_F,

                COLUMN.TEMP_MIN_C,
                COLUMN.TEMP_MIN_F,

                COLUMN.DAILY_TEMP_MAX_C,
                COLUMN.DAILY_TEMP_MAX_F,

                COLUMN.DAILY_TEMP_MIN_C,
                COLUMN.DAILY_TEMP_MIN_F,

                COLUMN.WEATHER_ICON_ID,
                COLUMN.WEATHER_ID,
        };
        // distinct is true and _id is not selected, so rows equal in every selected column come
        // back once; results are ordered by date and capped at eight.
        Cursor cursor = mDB.query(
                true,
                TABLE,
                columns,
                where,
                null,
                null,
                null,
                COLUMN.DATE + " ASC",
                String.valueOf(RECORDS_IN_DAY));

        while (cursor.moveToNext()) {
            WeatherData data = new WeatherData();

            // Every column read here is in the projection above, so each getColumnIndex lookup
            // finds its column.
            data.dt 		= cursor.getLong(cursor.getColumnIndex(COLUMN.DATE));
            data.city		= cursor.getString(cursor.getColumnIndex(COLUMN.CITY));
            data.city_id 	= cursor.getLong(cursor.getColumnIndex(COLUMN.CITY_ID));
            data.humidity 	= cursor.getInt(cursor.getColumnIndex(COLUMN.HUMIDITY));

            data.temp_c		= cursor.getDouble(cursor.getColumnIndex(COLUMN.TEMP_C));
            data.temp_f		= cursor.getDouble(cursor.getColumnIndex(COLUMN.TEMP_F));

            data.temp_max_c	= cursor.getDouble(cursor.getColumnIndex(COLUMN.TEMP_MAX_C));
            data.temp_max_f	= cursor.getDouble(cursor.getColumnIndex(COLUMN.TEMP_MAX_F));

            data.temp_min_c	= cursor.getDouble(cursor.getColumnIndex(COLUMN.TEMP_MIN_C));
            data.temp_min_f	= cursor.getDouble(cursor.getColumnIndex(COLUMN.TEMP_MIN_F));

            data.daily_temp_max_c	= cursor.getDouble(cursor.getColumnIndex(COLUMN.DAILY_TEMP_MAX_C));
            data.daily_temp_max_f	= cursor.getDouble(cursor.getColumnIndex(COLUMN.DAILY_TEMP_MAX_F));

            data.daily_temp_min_c	= cursor.getDouble(cursor.getColumnIndex(COLUMN.DAILY_TEMP_MIN_C));
            data.daily_temp_min_f	= cursor.getDouble(cursor.getColumnIndex(COLUMN.DAILY_TEMP_MIN_F));

            data.weather_icon_id	= cursor.getInt(cursor.getColumnIndex(COLUMN.WEATHER_ICON_ID));
            data.weather_id			= cursor.getInt(cursor.getColumnIndex(COLUMN.WEATHER_ID));

            list.add( data );
        }
        cursor.close();

        return list;
    }


    /**
     * Same date filter, order and eight-row limit as getWeathersByDate, but city, city id and
     * weather id are not selected, so those fields keep whatever a new WeatherData holds.
     * WeatherData objects are added to a list typed as WeatherSimpleData.
     */
    public List<WeatherSimpleData> getWeatherSimpleDataListByDate(long date, int type ) {
        List<WeatherSimpleData> list = new ArrayList<WeatherSimpleData>(RECORDS_IN_DAY);

        String qDate = COLUMN.DATE 		+ ">=" + "\"" + Long.toString(date) + "\"";
        String where = qDate;

        String[] columns = {
                COLUMN.DATE,
                COLUMN.HUMIDITY,

                COLUMN.TEMP_C,
                COLUMN.TEMP_F,

                COLUMN.TEMP_MAX_C,
                COLUMN.TEMP_MAX_F,

                COLUMN.TEMP_MIN_C,
                COLUMN.TEMP_MIN_F,

                COLUMN.DAILY_TEMP_MAX_C,
                COLUMN.DAILY_TEMP_MAX_F,

                COLUMN.DAILY_TEMP_MIN_C,
                COLUMN.DAILY_TEMP_MIN_F,

                COLUMN.WEATHER_ICON_ID,
        };
        Cursor cursor = mDB.query(
                true,
                TABLE,
                columns,
                where,
                null,
                null,
                null,
                COLUMN.DATE + " ASC",
                String.valueOf(RECORDS_IN_DAY));

        while (cursor.moveToNext()) {
            WeatherData data = new WeatherData();

            data.dt 		= cursor.getLong(cursor.getColumnIndex(COLUMN.DATE));
            // The unit type comes from the caller, not the table, and is set alike on every
            // returned object.
            data.temperatureUnitType	= type;
            data.humidity 	= cursor.getInt(cursor.getColumnIndex(COLUMN.HUMIDITY));

            data.temp_c		= cursor.getDouble(cursor.getColumnIndex(COLUMN.TEMP_C));
            data.temp_f		= cursor.getDouble(cursor.getColumnIndex(COLUMN.TEMP_F));

            data.temp_max_c	= cursor.getDouble(cursor.getColumnIndex(COLUMN.TEMP_MAX_C));
            data.temp_max_f	= cursor.getDouble(cursor.getColumnIndex(COLUMN.TEMP_MAX_F));

            data.temp_min_c	= cursor.getDouble(cursor.getColumnIndex(COLUMN.TEMP_MIN_C));
            data.temp_min_f	= cursor.getDouble(cursor.getColumnIndex(COLUMN.TEMP_MIN_F));

            data.daily_temp_max_c	= cursor.getDouble(cursor.getColumnIndex(COLUMN.DAILY_TEMP_MAX_C));
            data.daily_temp_max_f	= cursor.getDouble(cursor.getColumnIndex(COLUMN.DAILY_TEMP_MAX_F));

            data.daily_temp_min_c	= cursor.getDouble(cursor.getColumnIndex(COLUMN.DAILY_TEMP_MIN_C));
            data.daily_temp_min_f	= cursor.getDouble(cursor.getColumnIndex(COLUMN.DAILY_TEMP_MIN_F));

            data.weather_icon_id	= cursor.getInt(cursor.getColumnIndex(COLUMN.WEATHER_ICON_ID));

            list.add( data );
        }
        cursor.close();

        return list;
    }


    /***************************************************************************
    Internal operations
     ***************************************************************************/
    protected void save( WeatherData data ) {
        // Upserts on the date: counts rows with exactly data.dt, inserts when there are none,
        // otherwise updates them. number starts at -1 but is replaced by the count before it is
        // tested.
        int number = -1;

        ContentValues values = new ContentValues();
        // The date is written in every case, so even a row without weather data is keyed by it.
        values.put(COLUMN.DATE, data.dt);

        // Weather fields are written only when weather_id is positive. Otherwise an insert creates
        // a row holding just the date and nulls, and an update rewrites only the date with the
        // same value, leaving an existing row's weather data untouched.
        if( data.weather_id > 0 ) {
            values.put(COLUMN.CITY, data.city);
            values.put(COLUMN.CITY_ID, data.city_id);
            values.put(COLUMN.HUMIDITY, data.humidity);
            values.put(COLUMN.TEMP_C, data.temp_c);
            values.put(COLUMN.TEMP_F, data.temp_f);
            values.put(COLUMN.TEMP_MAX_C, data.temp_max_c);
            values.put(COLUMN.TEMP_MAX_F, data.temp_max_f);
            values.put(COLUMN.TEMP_MIN_C, data.temp_min_c);
            values.put(COLUMN.TEMP_MIN_F, data.temp_min_f);
            values.put(COLUMN.DAILY_TEMP_MAX_C, data.daily_temp_max_c);
            values.put(COLUMN.DAILY_TEMP_MAX_F, data.daily_temp_max_f);
            values.put(COLUMN.DAILY_TEMP_MIN_C, data.daily_temp_min_c);
            values.put(COLUMN.DAILY_TEMP_MIN_F, data.daily_temp_min_f);
            values.put(COLUMN.WEATHER_ICON_ID, data.weather_icon_id);
            values.put(COLUMN.WEATHER_ID, data.weather_id);
        }

        // The same exact-date condition serves as the existence check and as the update's where
        // clause.
        String qr = new StringBuffer()
                .append(COLUMN.DATE)
                .append("=")
                .append("\"")
                .append(Long.toString(data.dt))
                .append("\"")
                .toString();
        Cursor cursor = mDB.query(true, TABLE, new String[] {COLUMN.DATE}, qr, null, null, null, null, null);
        // The count decides between insert and update below.
        number = cursor.getCount();
        cursor.close();

        if ( number == 0 ) {
            // Create weather.
            long baseId = mDB.insertOrThrow(TABLE, null, values);
            // insertOrThrow raises SQLException on failure, which save does not catch, so such
            // errors reach the caller; this check only logs a -1 return.
            if (baseId == -1)
                Timber.e("Could not save DBWeather3HRecord");
        } else {
            // Update weather.
            if (number > 1)
                Timber.e("!! Assume that there is at most one row !!");
            // Updates every row with that date, so any duplicates all receive the same values.
            mDB.update(TABLE, values, qr, null);
        }
    }

    /**
     * True only when a row matches both the exact date and the city text. String.valueOf turns a
     * null city into the text "null", which then matches only rows whose city is that string.
     */
    public boolean isExistDataByDayAndCity(long date, String city) {
        String qDate = COLUMN.DATE 		+ "=" + "\"" + Long.toString(date) + "\"";
        // Double quotes inside the city name are escaped for the quoted literal
        String qCity = COLUMN.CITY 		+ "=" + "\"" + String.valueOf(city).replace("\"", "\"\"") + "\"";
        String where = qDate + " AND " + qCity;

        String[] columns = {
                COLUMN.DATE,
                COLUMN.CITY,
        };
        // No order or limit is needed since only the row count is used.
        Cursor cursor = mDB.query(
                true,
                TABLE,
                columns,
                where,
                null,
                null,
                null,
                null,
                null);

        int keyTemp = cursor.getCount();

        boolean isPresent = (keyTemp > 0) ? true: false;
        cursor.close();
        return isPresent;
    }

    public boolean isTableExist() {
        // TABLE is a constant, so the formatted filter contains no outside input.
        String qr = String.format("type='table' AND name='%s'", TABLE);
        String[] columns = {
                "name"
        };

        // Queries SQLite's schema table; the count is 1 once createTable has run on this database
        // and 0 before.
        Cursor cursor = mDB.query(
                true,
                "sqlite_master",
                columns,
                qr,
                null,
                null,
                null,
                null,
                null
        );
        int keyTemp = cursor.getCount();

        boolean isPresent = (keyTemp > 0) ? true: false;
        cursor.close();
        return isPresent;
    }
}
