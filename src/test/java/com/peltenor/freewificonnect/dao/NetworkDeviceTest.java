/*
 * Checks NetworkDevice.insert's merge rules: one row per MAC and wifi name, and one device per IP
 * on a wifi.
 */
package com.peltenor.freewificonnect.dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NetworkDeviceTest {

    @Test
    public void insertKeepsOneDevicePerIpAndMergesByMacAndWifi() {
        // The database is closed first so the next access opens it again.
        DaoHelper.closeDb();
        new NetworkDevice(null, "AA:00:00:00:00:01", "tv", null, "10.0.0.5", "Sony", "Home").insert();
        // Same MAC on the same wifi: the rows merge, taking the new assigned name and IP while
        // keeping the earlier name and vendor.
        new NetworkDevice(null, "AA:00:00:00:00:01", null, "Hall TV", "10.0.0.6", null, "Home").insert();
        // The same MAC on a different wifi gets its own row.
        new NetworkDevice(null, "AA:00:00:00:00:01", "tv", null, "10.0.0.5", null, "Work").insert();
        List<NetworkDevice> home = NetworkDevice.getDevicesByWifiName("Home");
        assertEquals(1, home.size());
        NetworkDevice tv = home.get(0);
        assertEquals("tv Hall TV 10.0.0.6 Sony", tv.getDeviceName() + " " + tv.getDeviceAssignedName() + " " + tv.getIpAddress() + " " + tv.getVendorName());
        assertEquals(1, NetworkDevice.getDevicesByWifiName("Work").size());

        // A new MAC at an IP already held on Home replaces the device there, and the Work row is
        // left alone.
        new NetworkDevice(null, "BB:00:00:00:00:02", "pc", null, "10.0.0.6", null, "Home").insert();
        assertNull(NetworkDevice.loadByMacAddress("AA:00:00:00:00:01", "Home"));
        assertEquals("pc", NetworkDevice.loadByMacAddress("BB:00:00:00:00:02", "Home").getDeviceName());
        assertEquals(1, NetworkDevice.getDevicesByWifiName("Work").size());

        new NetworkDevice(null, null, "phone", null, "10.0.0.7", null, "Home").insert();
        // Neither the row without a MAC nor the row without a wifi name appears on Home, so only
        // pc remains.
        new NetworkDevice(null, "CC:00:00:00:00:03", "phone", null, "10.0.0.7", null, null).insert();
        assertEquals(1, NetworkDevice.getDevicesByWifiName("Home").size());
    }
}
