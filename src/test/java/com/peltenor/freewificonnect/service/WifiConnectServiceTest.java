/*
 * Robolectric tests of WifiConnectService's scan handling and its sync with TestPhone's server.
 * setUp resets the database and cache, opens the home screen with the services it requested, and
 * loads scan results from a stub file. scan() feeds those results and waits for the service to
 * refill the cached lists. The first test covers the free, shared and secured lists, auto-join,
 * the nearby notification and its swipe cooldown, and saving networks with the fix only while the
 * home screen is resumed. The second covers the location check before sync, downloading near the
 * fix and uploading a stored password.
 */
package com.peltenor.freewificonnect.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.TestPhone;
import com.peltenor.freewificonnect.activity.HomeActivity;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.ApplicationCache;
import com.peltenor.freewificonnect.dao.DaoHelper;
import com.peltenor.freewificonnect.dao.WifiModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectServiceTest {

    private ActivityController<HomeActivity> mHome;
    /**
     * Index 0 is handed the intent started by the notification's delete action.
     */
    private List<Service> mServices;
    private List<ScanResult> mResults;

    @Before
    public void setUp() throws Exception {
        DaoHelper.closeDb();
        ApplicationCache.getInstance().clear();
        TestPhone.startServer();
        TestPhone.grantPermissions();
        mHome = Robolectric.buildActivity(HomeActivity.class).setup();
        mServices = TestPhone.startRequestedServices();
        mHome.get().findViewById(R.id.skip_btn).performClick();
        mResults = TestPhone.readScanFile("stubs/data/scan_results.txt");
    }

    @After
    public void tearDown() {
        mHome.pause().stop().destroy();
        for (Service service : mServices) {
            service.onDestroy();
        }
    }

    @Test
    public void scanSortsJoinsNotifiesAndSavesWithTheFix() throws Exception {
        Context app = TestPhone.app();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        NotificationManager bar = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        WifiModel known = new WifiModel("b8:27:eb:40:50:02");
        known.setSSID("Marina_WiFi");
        known.setPassword("boats2024");
        known.insert();
        // A nameless open network at -30 and Quay_Free at -75: only Quay_Free is expected in the
        // free list.
        mResults.add(TestPhone.scanResult("", "02:00:00:00:00:01", "[ESS]", -30));
        mResults.add(TestPhone.scanResult("Quay_Free", "02:00:00:00:00:02", "[ESS]", -75));
        String autoConnect = app.getString(R.string.wifi_auto_connect);
        // With auto-connect off, the scan must raise no notification.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(autoConnect, false).commit();
        scan();
        // Marina_WiFi, stored with a password, is expected in the shared list rather than the
        // secured one.
        assertEquals("[Lakemere_Library_Free, Quay_Free]", names("free_scanned_wifi"));
        assertEquals("[Marina_WiFi]", names("shared_scanned_wifi"));
        assertEquals("[Harbour_Cafe, QuayStreet_Home, OldPort_Guest]", names("secured_scanned_wifi"));
        assertNull(shadowOf(bar).getNotification(0));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(autoConnect, true).commit();
        WifiConfiguration cafe = new WifiConfiguration();
        cafe.SSID = "\"Harbour_Cafe\"";
        cafe.status = WifiConfiguration.Status.ENABLED;
        // With Harbour_Cafe configured, the scan is expected to notify rather than join a free
        // network. The message counts 2 free and 1 shared, matching the lists above.
        int cafeId = wifi.addNetwork(cafe);
        scan();
        assertTrue(waitFor(() -> shadowOf(bar).getNotification(0) != null));
        Notification shown = shadowOf(bar).getNotification(0);
        assertEquals("2 free Wi-Fi networks nearby. 1 shared passwords nearby.", shadowOf(shown).getContentText().toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        // The notification opens HomeActivity with the free_wifi flag set.
        assertTrue(open.getBooleanExtra("free_wifi", false));

        // Swiping is simulated by cancelling the notification and sending its delete intent. The
        // service that intent starts is delivered to mServices.get(0) with start id 2.
        bar.cancel(0);
        shown.deleteIntent.send();
        ShadowLooper.idleMainLooper();
        mServices.get(0).onStartCommand(shadowOf(TestPhone.app()).getNextStartedService(), 0, 2);
        scan();
        assertNull(shadowOf(bar).getNotification(0));
        // 10800001 ms is 3 h plus 1 ms. Moving the swipe time that far back ends the cooldown, so
        // the next scan notifies again.
        app.getSharedPreferences("WIFI_SHARED_PREF", 0).edit()
                .putLong("LAST_NOTIFICATION_SWIPED", System.currentTimeMillis() - 10800001).commit();
        scan();
        assertTrue(waitFor(() -> shadowOf(bar).getNotification(0) != null));

        wifi.removeNetwork(cafeId);
        scan();
        // With the cafe removed, the open Lakemere_Library_Free becomes the first configured
        // network and no notification is shown.
        assertEquals("\"Lakemere_Library_Free\"", wifi.getConfiguredNetworks().get(0).SSID);
        assertNull(shadowOf(bar).getNotification(0));

        // While the home screen is paused, a scan with a fix must not save QuayStreet_Home's
        // BSSID.
        mHome.pause();
        TestPhone.fix(TestPhone.LAT, TestPhone.LNG);
        scan();
        assertNull(WifiModel.load("3c:5a:b4:55:66:01"));
        assertFalse(names("secured_scanned_wifi").contains("Marina_WiFi"));
        mHome.resume();
        scan();
        // After resuming, the same scan saves it at the fix's latitude, compared exactly.
        assertTrue(waitFor(() -> WifiModel.load("3c:5a:b4:55:66:01") != null));
        assertEquals(TestPhone.LAT, WifiModel.load("3c:5a:b4:55:66:01").getLatitude(), 0);
    }

    @Test
    public void syncDownloadsNearTheFixAndUploadsASharedPassword() throws Exception {
        LocationManager location = (LocationManager) TestPhone.app().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, pressing sync must only show the location toast.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        View sync = mHome.get().findViewById(R.id.sync_btn);
        sync.performClick();
        assertEquals("Please turn on location", ShadowToast.getTextOfLatestToast());

        // Fernhill, Wessex Vale, United Kingdom: place names with spaces go in the query.
        BaseApplication.setUploadedOnNewServer(true);
        // Two networks are expected near this fix, one of them with the password crumpets22.
        TestPhone.fix(51.2, -1.3);
        scan();
        sync.performClick();
        assertTrue(waitFor(() -> "2 Wi-Fi networks downloaded".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("crumpets22", WifiModel.load("a4:2b:b0:51:13:01").getPassword());

        // A network with a password, about 0.0001 degrees from the fix, is stored. After a scan
        // records an upload, sync is expected to report three networks.
        new WifiModel("3c:5a:b4:55:66:01", "Town Hall Guest", "SECURITY_WPA2", "harbour9", null, null, null,
                51.2001, -1.3001, null, null, null, null, null, false).insert();
        scan();
        waitFor(() -> BaseApplication.getLastUploadedTime() > 0);
        sync.performClick();
        assertTrue(waitFor(() -> "3 Wi-Fi networks downloaded".equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * Up to 50 rounds of 100 ms sleep plus an idle of the main looper. Returns the condition's
     * final value so callers can assert it.
     */
    private static boolean waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }

    private void scan() throws Exception {
        // The shared list is cleared first, so the wait below only ends once this scan has been
        // processed. The sleep and idle then let follow-up work run.
        ApplicationCache.getInstance().put("shared_scanned_wifi", null);
        TestPhone.scan(mResults);
        waitFor(() -> ApplicationCache.getInstance().get("shared_scanned_wifi") != null);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private static String names(String key) {
        // Throws if the key holds nothing, so it must only be read after scan() has filled it.
        List<WifiModel> list = (List<WifiModel>) ApplicationCache.getInstance().get(key);
        return list.stream().map(WifiModel::getSSID).collect(Collectors.toList()).toString();
    }
}
