/*
 * Ties the schema version to the three greenDAO tables. The static helpers create or drop every
 * table, OpenHelper creates them when the database file is new, and DevOpenHelper passes upgrades
 * on to DbUpgradeHelper. An instance registers the DAO classes so that sessions can be opened on a
 * database.
 */
package com.peltenor.freewificonnect.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.peltenor.freewificonnect.dao.helper.DbUpgradeHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 4): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old and new numbers on an
     * existing database. A fresh install goes straight to onCreate at this version.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        WifiModelDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        NetworkDeviceDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        WifiModelDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        NetworkDeviceDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because a brand-new database has no tables yet, so a plain CREATE TABLE
            // is enough.
            createAllTables(db, false);
        }
    }
    
    /** Upgrades older schemas step by step through DbUpgradeHelper, keeping the stored rows. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DbUpgradeHelper.updateDb(db, oldVersion, newVersion);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // A DAO class must be registered here to get a DaoConfig in daoConfigMap, which newSession
        // hands to DaoSession.
        registerDaoClass(WifiModelDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(NetworkDeviceDao.class);
    }
    
    public DaoSession newSession() {
        // With Session scope, loading the same key twice within one session returns the same
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
