/*
 * Maps NetworkDevice objects to the seven-column NETWORK_DEVICE table for greenDAO. bindValues
 * writes an entity's fields into an insert or update statement, the readEntity methods build or
 * refill an entity from a cursor row, and updateKeyAfterInsert copies the new row id back into the
 * entity. Column order is fixed in four places that must agree: the Properties ordinals, the
 * CREATE TABLE statement, the bind indexes and the cursor offsets.
 */
package com.peltenor.freewificonnect.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO mapping for NetworkDevice, keyed by the autoincrement row id.
 */
public class NetworkDeviceDao extends AbstractDao<NetworkDevice, Long> {

    public static final String TABLENAME = "NETWORK_DEVICE";

    /**
     * Properties of entity NetworkDevice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position. The id at ordinal 0 is the primary key and
         * maps to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MacAddress = new Property(1, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property DeviceName = new Property(2, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property DeviceAssignedName = new Property(3, String.class, "deviceAssignedName", false, "DEVICE_ASSIGNED_NAME");
        public final static Property IpAddress = new Property(4, String.class, "ipAddress", false, "IP_ADDRESS");
        public final static Property VendorName = new Property(5, String.class, "vendorName", false, "VENDOR_NAME");
        public final static Property WifiName = new Property(6, String.class, "wifiName", false, "WIFI_NAME");
    }


    public NetworkDeviceDao(DaoConfig config) {
        super(config);
    }
    
    public NetworkDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, running this on a database that already has the table does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here matches the Properties ordinals. AUTOINCREMENT makes SQLite hand out
        // ids that are never reused, even after rows are deleted.
        db.execSQL("CREATE TABLE " + constraint + "'NETWORK_DEVICE' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'MAC_ADDRESS' TEXT," + // 1: macAddress
                "'DEVICE_NAME' TEXT," + // 2: deviceName
                "'DEVICE_ASSIGNED_NAME' TEXT," + // 3: deviceAssignedName
                "'IP_ADDRESS' TEXT," + // 4: ipAddress
                "'VENDOR_NAME' TEXT," + // 5: vendorName
                "'WIFI_NAME' TEXT);"); // 6: wifiName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NETWORK_DEVICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NetworkDevice entity) {
        // The statement is reused, and any null field below is simply left unbound. Clearing first
        // makes those parameters NULL; without it, the previous entity's value would be written
        // instead.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so on insert SQLite picks the next row id.
        if (id != null) {
            // Bind indexes are 1-based, one more than the Property ordinal: id at ordinal 0 binds
            // at 1, and wifiName at ordinal 6 binds at 7.
            stmt.bindLong(1, id);
        }
 
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(2, macAddress);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(3, deviceName);
        }
 
        String deviceAssignedName = entity.getDeviceAssignedName();
        if (deviceAssignedName != null) {
            stmt.bindString(4, deviceAssignedName);
        }
 
        String ipAddress = entity.getIpAddress();
        if (ipAddress != null) {
            stmt.bindString(5, ipAddress);
        }
 
        String vendorName = entity.getVendorName();
        if (vendorName != null) {
            stmt.bindString(6, vendorName);
        }
 
        String wifiName = entity.getWifiName();
        if (wifiName != null) {
            stmt.bindString(7, wifiName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NetworkDevice readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull so that a NULL column gives a null field; getLong
        // alone would turn NULL into 0.
        NetworkDevice entity = new NetworkDevice(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // macAddress
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // deviceAssignedName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ipAddress
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // vendorName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // wifiName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NetworkDevice entity, int offset) {
        // Refills an existing object in place, reading the columns in the same order as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMacAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceAssignedName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIpAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVendorName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWifiName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NetworkDevice entity, long rowId) {
        // Called after an insert with the row id SQLite assigned, so the entity now carries the
        // key needed for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NetworkDevice entity) {
        // A null entity has no key and yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets update() write changes to an existing row by its key.
        return true;
    }
    
}
