/*
 * Gives one session its own DeviceDao. The master's shared config is cloned so that this session's
 * identity scope stays apart from other sessions, and then the DAO is registered for Device
 * entities.
 */
package com.ixvanix.bluetooth.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * One session over the device store, holding its DAO.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig deviceDaoConfig;
    private final DeviceDao deviceDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloned so that initIdentityScope below changes only this session's copy and never the
        // master's map entry.
        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        registerDao(Device.class, deviceDao);
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }
}
