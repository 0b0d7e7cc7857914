/*
 * Maps WifiModel objects to and from rows of the WIFI_MODEL SQLite table through greenDAO's
 * AbstractDao, keyed by the MAC address string. Properties, createTable, bindValues and both
 * readEntity methods all use the same fifteen-column order. Property ordinal n is cursor column
 * offset+n and statement parameter n+1, so adding or moving a column means changing all four in
 * step. Boolean fields are stored as INTEGER 1 or 0, Double fields as REAL, and a null field
 * becomes SQL NULL and reads back as null.
 */
package com.peltenor.freewificonnect.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class WifiModelDao extends AbstractDao<WifiModel, String> {

    /**
     * Also used by DbUpgradeHelper to build its ALTER TABLE and UPDATE statements, so renaming it
     * changes the migrations as well.
     */
    public static final String TABLENAME = "WIFI_MODEL";

    /**
     * Properties of entity WifiModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks the primary key, which is the MAC address, and ordinal 0 is the
         * column that readKey reads.
         */
        public final static Property MacAddress = new Property(0, String.class, "macAddress", true, "MAC_ADDRESS");
        public final static Property SSID = new Property(1, String.class, "SSID", false, "SSID");
        public final static Property Capability = new Property(2, String.class, "capability", false, "CAPABILITY");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        /**
         * Boolean columns: bindValues writes 1L or 0L, and the reads turn any nonzero short back
         * into true.
         */
        public final static Property IsFavorite = new Property(4, Boolean.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property IsBlocked = new Property(5, Boolean.class, "isBlocked", false, "IS_BLOCKED");
        public final static Property IsPreConfigured = new Property(6, Boolean.class, "isPreConfigured", false, "IS_PRE_CONFIGURED");
        /**
         * Latitude and longitude use ordinals 7 and 8, which are bind positions 8 and 9.
         */
        public final static Property Latitude = new Property(7, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(8, Double.class, "longitude", false, "LONGITUDE");
        public final static Property CountryName = new Property(9, String.class, "countryName", false, "COUNTRY_NAME");
        public final static Property LocalityName = new Property(10, String.class, "localityName", false, "LOCALITY_NAME");
        public final static Property SubLocalityName = new Property(11, String.class, "subLocalityName", false, "SUB_LOCALITY_NAME");
        public final static Property AdminArea = new Property(12, String.class, "adminArea", false, "ADMIN_AREA");
        public final static Property SubAdminArea = new Property(13, String.class, "subAdminArea", false, "SUB_ADMIN_AREA");
        public final static Property UploadedOnServer = new Property(14, Boolean.class, "uploadedOnServer", false, "UPLOADED_ON_SERVER");
    }


    public WifiModelDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session on to the greenDAO base class along with the config.
     */
    public WifiModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against a database that already has the table does
        // nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MAC_ADDRESS is a NOT NULL text primary key, so a second row with the same MAC address
        // breaks the key constraint. The trailing comments give each column's Property ordinal.
        db.execSQL("CREATE TABLE " + constraint + "'WIFI_MODEL' (" +
                "'MAC_ADDRESS' TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 0: macAddress
                "'SSID' TEXT," + // 1: SSID
                "'CAPABILITY' TEXT," + // 2: capability
                "'PASSWORD' TEXT," + // 3: password
                "'IS_FAVORITE' INTEGER," + // 4: isFavorite
                "'IS_BLOCKED' INTEGER," + // 5: isBlocked
                "'IS_PRE_CONFIGURED' INTEGER," + // 6: isPreConfigured
                "'LATITUDE' REAL," + // 7: latitude
                "'LONGITUDE' REAL," + // 8: longitude
                "'COUNTRY_NAME' TEXT," + // 9: countryName
                "'LOCALITY_NAME' TEXT," + // 10: localityName
                "'SUB_LOCALITY_NAME' TEXT," + // 11: subLocalityName
                "'ADMIN_AREA' TEXT," + // 12: adminArea
                "'SUB_ADMIN_AREA' TEXT," + // 13: subAdminArea
                "'UPLOADED_ON_SERVER' INTEGER);"); // 14: uploadedOnServer
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, the statement fails if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WIFI_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WifiModel entity) {
        // The statement is reused between entities and a null field skips its bind, so clearing
        // first makes that slot NULL instead of leaving the previous entity's value in it.
        stmt.clearBindings();
 
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            // Parameters are 1-based: MacAddress has ordinal 0 and binds at position 1.
            stmt.bindString(1, macAddress);
        }
 
        String SSID = entity.getSSID();
        if (SSID != null) {
            stmt.bindString(2, SSID);
        }
 
        String capability = entity.getCapability();
        if (capability != null) {
            stmt.bindString(3, capability);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }
 
        Boolean isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            // true is stored as 1 and false as 0. A null Boolean stays unbound and so becomes
            // NULL.
            stmt.bindLong(5, isFavorite.booleanValue() ? 1L: 0L);
        }
 
        Boolean isBlocked = entity.getIsBlocked();
        if (isBlocked != null) {
            stmt.bindLong(6, isBlocked.booleanValue() ? 1L: 0L);
        }
 
        Boolean isPreConfigured = entity.getIsPreConfigured();
        if (isPreConfigured != null) {
            stmt.bindLong(7, isPreConfigured.booleanValue() ? 1L: 0L);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // Unboxed only after the null check, so a null latitude never reaches bindDouble.
            stmt.bindDouble(8, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(9, longitude);
        }
 
        String countryName = entity.getCountryName();
        if (countryName != null) {
            stmt.bindString(10, countryName);
        }
 
        String localityName = entity.getLocalityName();
        if (localityName != null) {
            stmt.bindString(11, localityName);
        }
 
        String subLocalityName = entity.getSubLocalityName();
        if (subLocalityName != null) {
            stmt.bindString(12, subLocalityName);
        }
 
        String adminArea = entity.getAdminArea();
        if (adminArea != null) {
            stmt.bindString(13, adminArea);
        }
 
        String subAdminArea = entity.getSubAdminArea();
        if (subAdminArea != null) {
            stmt.bindString(14, subAdminArea);
        }
 
        Boolean uploadedOnServer = entity.getUploadedOnServer();
        if (uploadedOnServer != null) {
            // Position 15 is the last column, ordinal 14.
            stmt.bindLong(15, uploadedOnServer.booleanValue() ? 1L: 0L);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. The key is column
        // offset+0, and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WifiModel readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity from fifteen consecutive columns starting at offset. For a Boolean
        // column, a stored 1 reads as true, 0 as false, and NULL as null. Any other nonzero value,
        // such as 2, also reads as true.
        WifiModel entity = new WifiModel(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // macAddress
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // SSID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // capability
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // password
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isFavorite
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isBlocked
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isPreConfigured
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // latitude
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // longitude
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // countryName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // localityName
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // subLocalityName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // adminArea
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // subAdminArea
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0 // uploadedOnServer
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WifiModel entity, int offset) {
        // Refills an existing instance in place with the same column mapping as the
        // constructor-based readEntity, overwriting every field including the key.
        entity.setMacAddress(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSSID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCapability(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsFavorite(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIsBlocked(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setIsPreConfigured(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setLatitude(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setLongitude(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setCountryName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLocalityName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSubLocalityName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAdminArea(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSubAdminArea(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUploadedOnServer(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(WifiModel entity, long rowId) {
        // The key comes from the entity's own MAC address. The SQLite rowId is ignored because the
        // primary key is text.
        return entity.getMacAddress();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(WifiModel entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getMacAddress();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows of this entity.
        return true;
    }
    
}
