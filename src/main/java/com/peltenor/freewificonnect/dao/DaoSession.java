/*
 * Builds one session holding a DAO for each of three entities, WifiModel, User and NetworkDevice,
 * on a single SQLiteDatabase. The constructor clones each DAO's config from the supplied map,
 * gives the clone an identity scope of the requested type, creates the DAO on it and registers the
 * DAO under its entity class. The getters hand out those DAOs, and clear() empties the three
 * identity scopes.
 */
package com.peltenor.freewificonnect.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig wifiModelDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig networkDeviceDaoConfig;

    private final WifiModelDao wifiModelDao;
    private final UserDao userDao;
    private final NetworkDeviceDao networkDeviceDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope with this session instead of the shared map entry; if
        // the map has no entry for the class, get returns null and this line throws
        // NullPointerException.
        wifiModelDaoConfig = daoConfigMap.get(WifiModelDao.class).clone();
        wifiModelDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        networkDeviceDaoConfig = daoConfigMap.get(NetworkDeviceDao.class).clone();
        networkDeviceDaoConfig.initIdentityScope(type);

        wifiModelDao = new WifiModelDao(wifiModelDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        networkDeviceDao = new NetworkDeviceDao(networkDeviceDaoConfig, this);

        registerDao(WifiModel.class, wifiModelDao);
        registerDao(User.class, userDao);
        registerDao(NetworkDevice.class, networkDeviceDao);
    }
    
    /**
     * Only the cached entity objects in the three scopes are dropped; database rows stay as they
     * are.
     */
    public void clear() {
        wifiModelDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        networkDeviceDaoConfig.getIdentityScope().clear();
    }

    public WifiModelDao getWifiModelDao() {
        return wifiModelDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public NetworkDeviceDao getNetworkDeviceDao() {
        return networkDeviceDao;
    }

}
