/*
 * Builds old WifiDetails databases by hand at versions 1 and 3 and checks that the next
 * DaoHelper.getInstance upgrades them while keeping the WIFI_MODEL row. oldDatabase replaces the
 * database the application already opened and creates WIFI_MODEL with the given columns. It then
 * inserts one Cafe row marked uploaded, runs any extra statements and sets the version. tearDown
 * closes the database after each test.
 */
package com.peltenor.freewificonnect.dao.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltenor.freewificonnect.TestPhone;
import com.peltenor.freewificonnect.dao.DaoHelper;
import com.peltenor.freewificonnect.dao.DaoMaster;
import com.peltenor.freewificonnect.dao.NetworkDevice;
import com.peltenor.freewificonnect.dao.WifiModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** An older database is brought to schema 4 by DaoHelper's DevOpenHelper, keeping its rows. */
@RunWith(RobolectricTestRunner.class)
public class DbUpgradeHelperTest {

    /**
     * These are the WIFI_MODEL columns at schema 1; the schema-3 test adds the admin-area,
     * sub-admin-area and blocked columns to them.
     */
    private static final String V1_COLUMNS = "'MAC_ADDRESS' TEXT PRIMARY KEY NOT NULL UNIQUE ,'SSID' TEXT,"
            + "'CAPABILITY' TEXT,'PASSWORD' TEXT,'IS_FAVORITE' INTEGER,'IS_PRE_CONFIGURED' INTEGER,'LATITUDE' REAL,"
            + "'LONGITUDE' REAL,'COUNTRY_NAME' TEXT,'LOCALITY_NAME' TEXT,'SUB_LOCALITY_NAME' TEXT,'UPLOADED_ON_SERVER' INTEGER";

    @After
    public void tearDown() {
        DaoHelper.closeDb();
    }

    private static void oldDatabase(int version, String columns, String... statements) {
        // The application's start has already opened a schema-4 database: replace it.
        DaoHelper.closeDb();
        // Deleting the file lets openOrCreateDatabase start from an empty database.
        TestPhone.app().deleteDatabase("WifiDetails");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(TestPhone.app().getDatabasePath("WifiDetails"), null);
        db.execSQL("CREATE TABLE 'WIFI_MODEL' (" + columns + ");");
        db.execSQL("INSERT INTO WIFI_MODEL (MAC_ADDRESS, SSID, CAPABILITY, PASSWORD, UPLOADED_ON_SERVER)"
                + " VALUES ('aa:bb:cc:00:00:01', 'Cafe', 'SECURITY_WPA2', 'secret12', 1)");
        for (String statement : statements) {
            db.execSQL(statement);
        }
        // The stored version is what the next open compares with the current schema to choose the
        // upgrade steps.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void schemaThreeGetsTheDeviceTableAndKeepsItsWifiRows() {
        oldDatabase(3, V1_COLUMNS + ",'ADMIN_AREA' TEXT,'SUB_ADMIN_AREA' TEXT,'IS_BLOCKED' TEXT",
                "CREATE TABLE 'USER' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'TYPE' INTEGER);");
        // The first getInstance after closeDb opens the file and runs the upgrade.
        SQLiteDatabase db = DaoHelper.getInstance();
        assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
        WifiModel kept = WifiModel.load("aa:bb:cc:00:00:01");
        assertEquals("secret12", kept.getPassword());
        assertEquals(Boolean.TRUE, kept.getUploadedOnServer());
        NetworkDevice device = new NetworkDevice(null, "11:22:33:44:55:66", "router", null, "127.0.0.1", null, "Cafe");
        // The device table, which did not exist at schema 3, accepts a row after the upgrade and
        // returns it.
        new DaoMaster(db).newSession().getNetworkDeviceDao().insert(device);
        assertEquals(1, new DaoMaster(db).newSession().getNetworkDeviceDao().loadAll().size());
    }

    @Test
    public void schemaOneRunsEveryStepAndMarksRowsForUpload() {
        oldDatabase(1, V1_COLUMNS);
        SQLiteDatabase db = DaoHelper.getInstance();
        assertEquals(4, db.getVersion());
        List<WifiModel> all = WifiModel.loadAll();
        assertEquals(1, all.size());
        assertEquals("Cafe", all.get(0).getSSID());
        // The old row had UPLOADED_ON_SERVER = 1 but now reads false, and the admin area added
        // later is null.
        assertFalse(all.get(0).getUploadedOnServer());
        assertNull(all.get(0).getAdminArea());
        // The USER table exists after the upgrade and holds no rows.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM USER", null);
        cursor.moveToFirst();
        assertEquals(0, cursor.getInt(0));
        cursor.close();
    }
}
