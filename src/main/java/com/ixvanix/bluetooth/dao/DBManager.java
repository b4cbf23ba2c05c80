/*
 * Lazily creates one process-wide holder for the DeviceDao of the SDK database. The first
 * getInstance call opens the "ixvanix-sdkdb" database through DevOpenHelper and keeps the
 * session's DeviceDao. Later calls ignore their context. Devices are looked up by address, and
 * addDevice checks for an existing row before inserting.
 */
package com.ixvanix.bluetooth.dao;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DBManager {

    private static DBManager sDBManager;

    private DeviceDao deviceDao;

    /**
     * Only the first caller's context is used to open the database; getWritableDatabase runs once,
     * on that first call.
     */
    public static DBManager getInstance(Context context) {

        if (sDBManager == null) {
            sDBManager = new DBManager();

            String DB_NAME = "ixvanix-sdkdb";
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
            DaoMaster master = new DaoMaster(helper.getWritableDatabase());

            DaoSession session = master.newSession();
            sDBManager.deviceDao = session.getDeviceDao();
        }
        return sDBManager;
    }



    private DBManager() {
    }

    /**
     * A device whose address is already stored is left untouched, so its model is not updated.
     */
    public void addDevice(Device device) {

        // Skip if there already has data.
        if (getDevice(device.getAddress()) != null)
            return;

        deviceDao.insert(device);
    }


    /**
     * Returns the first row matching the address, or null when none exist; because ADDRESS is the
     * primary key there is at most one.
     */
    public Device getDevice(String address) {

        QueryBuilder<Device> queryBuilder = deviceDao.queryBuilder();
        queryBuilder.where(DeviceDao.Properties.Address.eq(address));
        List<Device> list = queryBuilder.list();

        if (list.size() > 0)
            return list.get(0);
        else
            return null;
    }
}
