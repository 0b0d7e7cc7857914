/*
 * Checks WifiModel's insert merging, its upload query and its compareTo order, on a database
 * closed before each test. wifi builds a stored network with an open capability, a fixed longitude
 * and fixed address fields, taking the latitude and upload flag as arguments. level builds a
 * scan-style model with only a name and a signal level.
 */
package com.peltenor.freewificonnect.dao;

import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WifiModelTest {

    @Before
    public void setUp() {
        DaoHelper.closeDb();
    }

    @Test
    public void insertMergesByMacAndReplacesTheSameSsidWithinFiveKm() {
        new WifiModel("aa:00:00:00:00:01", "Cafe", "SECURITY_WPA2", "latte", null, null, null, 44.05, -79.48,
                null, null, null, null, null, null).insert();
        WifiModel address = new WifiModel("aa:00:00:00:00:01");
        address.setLocalityName("Lakemere");
        address.setCountryName("Canada");
        // A model holding only the MAC and address fields merges into the existing row: SSID and
        // password stay, and locality and country are added.
        address.insert();
        WifiModel stored = WifiModel.load("aa:00:00:00:00:01");
        assertEquals("Cafe latte Lakemere Canada", stored.getSSID() + " " + stored.getPassword() + " "
                + stored.getLocalityName() + " " + stored.getCountryName());

        // 0.01 degree of latitude is about 1.1 km, inside 5 km, so the same SSID at a new MAC
        // replaces the earlier row.
        wifi("aa:00:00:00:00:02", "Cafe", 44.06, null).insert();
        assertNull(WifiModel.load("aa:00:00:00:00:01"));
        assertNotNull(WifiModel.load("aa:00:00:00:00:02"));
        // One degree away is about 111 km, so this Cafe is kept as a second row.
        wifi("aa:00:00:00:00:03", "Cafe", 45.05, null).insert();
        assertEquals(2, WifiModel.loadFromSSID("Cafe").size());
    }

    @Test
    public void newWifiToUploadIsOnlyThatMarkedNotUploaded() {
        wifi("aa:00:00:00:00:01", "New", 44.05, false).insert();
        wifi("aa:00:00:00:00:02", "Uploaded", 44.05, true).insert();
        wifi("aa:00:00:00:00:03", "Unflagged", 44.05, null).insert();
        // Only a false upload flag counts as new; true and null are left out, while
        // loadNonEmptyWifi returns all three.
        List<WifiModel> upload = WifiModel.loadNonEmptyNewWifi();
        assertEquals(1, upload.size());
        assertEquals("New", upload.get(0).getSSID());
        assertEquals(3, WifiModel.loadNonEmptyWifi().size());
    }

    @Test
    public void orderIsConnectedThenStrongerThenNearer() {
        WifiModel connected = level("Connected", -90);
        connected.setConnectionState(NetworkInfo.State.CONNECTED);
        // The connected network comes first despite its -90 level; after it, the stronger level
        // goes first, -40 before -80.
        List<WifiModel> scanned = new ArrayList<>(Arrays.asList(level("Weak", -80), connected, level("Strong", -40)));
        Collections.sort(scanned);
        assertEquals("[Connected, Strong, Weak]", scanned.stream().map(WifiModel::getSSID).collect(Collectors.toList()).toString());
        // With equal levels, the smaller distance comes first: 0.2 before 3.5.
        WifiModel far = level("Far", 0);
        far.setDistance(3.5);
        WifiModel near = level("Near", 0);
        near.setDistance(0.2);
        List<WifiModel> downloaded = new ArrayList<>(Arrays.asList(far, near));
        Collections.sort(downloaded);
        assertEquals("[Near, Far]", downloaded.stream().map(WifiModel::getSSID).collect(Collectors.toList()).toString());
        // Either side of a comparison gives the same order: two connected networks, or one without a level.
        WifiModel joining = level("Joining", -70);
        joining.setConnectionState(NetworkInfo.State.CONNECTING);
        WifiModel strong = level("Strong", -40);
        for (WifiModel[] pair : new WifiModel[][]{{connected, joining}, {strong, near}}) {
            // Swapping the sides must flip the sign; if it did not, Collections.sort could throw
            // or order the list inconsistently.
            assertEquals(Integer.signum(pair[0].compareTo(pair[1])), -Integer.signum(pair[1].compareTo(pair[0])));
        }
    }

    private static WifiModel wifi(String mac, String ssid, double lat, Boolean uploaded) {
        // Only the latitude varies between rows, so their distances depend on latitude alone.
        return new WifiModel(mac, ssid, "SECURITY_NONE", null, null, null, null, lat, -79.48,
                "Canada", "Lakemere", null, "Ontario", "Pinecrest", uploaded);
    }

    private static WifiModel level(String ssid, int level) {
        // Built with the no-argument constructor; only the SSID and level are set.
        WifiModel wifi = new WifiModel();
        wifi.setSSID(ssid);
        wifi.setLevel(level);
        return wifi;
    }
}
