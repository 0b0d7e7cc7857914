/*
 * Robolectric tests of the home screen's Wi-Fi lists and location header, driven through
 * TestPhone's simulated phone and local server. Each test gets HomeActivity from start(), which
 * also runs the services the activity asked for and skips the intro. Screens and services are kept
 * in lists so tearDown can shut all of them down. One test feeds a scan and checks which list each
 * network lands in, the view-all and detail intents, and that returning to the screen posts a
 * single REFRESH. The other checks that a fix fills in the area name and photo, then reuses the
 * cached photo on the next start with the server stopped.
 */
package com.peltenor.freewificonnect.fragment;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.TestPhone;
import com.peltenor.freewificonnect.activity.AllWifiActivity;
import com.peltenor.freewificonnect.activity.HomeActivity;
import com.peltenor.freewificonnect.activity.WifiDetailActivity;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.ApplicationCache;
import com.peltenor.freewificonnect.events.CommandEnum;
import com.peltenor.freewificonnect.dao.DaoHelper;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.receiver.WifiConfigurationChangeReceiver;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiHomeFragmentTest {

    /**
     * Controllers in start order: index 0 is the screen from start(), index 1 the second screen
     * built in the photo test.
     */
    private final List<ActivityController<HomeActivity>> mScreens = new ArrayList<>();
    private final List<Service> mServices = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The process-wide receiver keeps its first service: this test's service must be it.
        ReflectionHelpers.setStaticField(WifiConfigurationChangeReceiver.class, "mReceiver", null);
        // Closing the database and clearing each kind's cached lists keeps one test's networks out
        // of the next. The keys are built as kind plus suffix, e.g. free_scanned_wifi and
        // free_downloaded_wifi.
        DaoHelper.closeDb();
        for (String key : new String[]{"free", "secured", "shared"}) {
            ApplicationCache.getInstance().put(key + "_scanned_wifi", null);
            ApplicationCache.getInstance().put(key + "_downloaded_wifi", null);
        }
        TestPhone.startServer();
        TestPhone.grantPermissions();
    }

    /** A service or screen left running stays subscribed to EventBus and would feed later tests. */
    @After
    public void tearDown() {
        for (ActivityController<HomeActivity> screen : mScreens) {
            // Pause, stop, destroy: the order a visible activity goes down in.
            screen.pause().stop().destroy();
        }
        for (Service service : mServices) {
            // These services were started through TestPhone rather than a controller, so onDestroy
            // is called on them directly.
            service.onDestroy();
        }
    }

    @Test
    public void homeListsShowEachNetworkInItsListAndTheConnectedOneAsCard() throws Exception {
        HomeActivity activity = start();
        final View shared = activity.findViewById(R.id.shared_wifi_list);
        View open = activity.findViewById(R.id.open_wifi_list);
        View protect = activity.findViewById(R.id.protected_wifi_list);
        // Before any scan, only the empty-state text is expected.
        assertTrue(activity.findViewById(R.id.no_wifi_found_text).isShown());

        // A download is marked as just done, and Harbour_Cafe is stored with a password at the
        // phone's own coordinates. The asserts below expect it in the shared list, not the
        // protected one.
        BaseApplication.setCurrentTimeAsLastDownloadedTime();
        new WifiModel("f0:9f:c2:10:20:01", "Harbour_Cafe", "SECURITY_WPA2", "latte4all", null, null, null,
                TestPhone.LAT, TestPhone.LNG, null, null, null, null, null, true).insert();
        List<ScanResult> results = new ArrayList<>();
        // i runs from 10 to 31, giving 22 open networks. That is more than the 20 rows the open
        // list is asserted to show, so its view-all button must appear.
        for (int i = 10; i < 32; i++) {
            results.add(TestPhone.scanResult("Open_" + i, "00:18:0a:33:44:" + i, "[ESS]", -50));
        }
        results.add(TestPhone.scanResult("Harbour_Cafe", "f0:9f:c2:10:20:01", "[WPA2-PSK-CCMP][ESS]", -48));
        results.add(TestPhone.scanResult("QuayStreet_Home", "3c:5a:b4:55:66:01", "[WPA2-PSK-CCMP][ESS]", -71));
        results.add(TestPhone.scanResult("OldPort_Guest", "00:03:93:77:88:01", "[WEP][ESS]", -80));
        results.add(TestPhone.scanResult("Marina_WiFi", "b8:27:eb:40:50:02", "[WPA2-PSK-CCMP][ESS]", -60));
        // The phone is on Marina_WiFi, a configured network, so no open network is joined instead.
        WifiConfiguration marina = new WifiConfiguration();
        // WifiConfiguration SSIDs are written inside double quotes.
        marina.SSID = "\"Marina_WiFi\"";
        marina.status = WifiConfiguration.Status.CURRENT;
        ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).addNetwork(marina);
        TestPhone.connect("Marina_WiFi", "b8:27:eb:40:50:02");
        TestPhone.fix(TestPhone.LAT, TestPhone.LNG);
        TestPhone.scan(results);
        // The shared list becomes visible only after the scan has been processed, so the asserts
        // below wait for it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shared.isShown();
            }
        });

        assertEquals("Marina_WiFi", ((TextView) activity.findViewById(R.id.tv_wifi_name)).getText().toString());
        assertTrue(activity.findViewById(R.id.connected_wifi_view).isShown());
        // names() puts a space after each row's name, so a single row reads "Harbour_Cafe ".
        assertEquals("Harbour_Cafe ", names(shared));
        // Marina_WiFi, the connected network, appears as the card and not among the protected
        // rows.
        assertEquals("QuayStreet_Home OldPort_Guest ", names(protect));
        // 22 open networks were scanned but only 20 rows show.
        assertEquals(20, names(open).split(" ").length);
        assertTrue(open.findViewById(R.id.view_all_btn).isShown());
        assertFalse(shared.findViewById(R.id.view_all_btn).isShown());
        assertFalse(activity.findViewById(R.id.no_wifi_found_text).isShown());

        open.findViewById(R.id.view_all_btn).performClick();
        Intent viewAll = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllWifiActivity.class.getName(), viewAll.getComponent().getClassName());
        assertEquals("open_wifi", viewAll.getStringExtra("wifi_type"));
        ((ViewGroup) shared.findViewById(R.id.wifi_list)).getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Harbour_Cafe", detail.getStringExtra("wifi_ssid"));
        assertEquals("f0:9f:c2:10:20:01", detail.getStringExtra("mac_address"));

        // Back from the detail screen one refresh loop runs, not one more for each return.
        mScreens.get(0).pause().resume();
        EventBus.getDefault().register(this);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        EventBus.getDefault().unregister(this);
        assertEquals(1, mRefreshes);
    }

    /**
     * Counted by onEvent while this test is registered on EventBus.
     */
    private int mRefreshes;

    /**
     * EventBus finds this subscriber by its name and parameter type. Only REFRESH commands are
     * counted.
     */
    public void onEvent(CommandEnum command) {
        if (command == CommandEnum.REFRESH) {
            mRefreshes++;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fixShowsAreaNameAndPlacePhotoThenFromCacheOnNextStart() throws Exception {
        HomeActivity activity = start();
        TestPhone.fix(TestPhone.LAT, TestPhone.LNG);
        final ImageView photo = (ImageView) activity.findViewById(R.id.current_location_img);
        // The file the photo is expected to be cached in, inside the app's cache directory.
        final File cached = new File(activity.getCacheDir(), "location_img.PNG");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return photo.getDrawable() != null && cached.exists();
            }
        });
        assertEquals("Pinecrest", ((TextView) activity.findViewById(R.id.current_location_name)).getText().toString());
        // stubs/data/harbour.png, the first place's photo, is 48 px wide.
        assertEquals(48, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertTrue(cached.exists());

        // With the server stopped, the second screen's photo can only come from the cached file.
        TestPhone.stopServer();
        mScreens.add(Robolectric.buildActivity(HomeActivity.class).setup());
        HomeActivity next = mScreens.get(1).get();
        final ImageView nextPhoto = (ImageView) next.findViewById(R.id.current_location_img);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return nextPhoto.getDrawable() != null;
            }
        });
        assertEquals(48, ((BitmapDrawable) nextPhoto.getDrawable()).getBitmap().getWidth());
    }

    /**
     * The screen built here is always index 0 in mScreens. Callers must call start() before
     * anything that reads mScreens.get(0).
     */
    private HomeActivity start() throws Exception {
        mScreens.add(Robolectric.buildActivity(HomeActivity.class).setup());
        HomeActivity activity = mScreens.get(0).get();
        mServices.addAll(TestPhone.startRequestedServices());
        activity.findViewById(R.id.skip_btn).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The names of a home list's rows, each followed by a space. */
    private static String names(View list) {
        // Reads the name view of each row of the list's wifi_list group, in row order.
        StringBuilder names = new StringBuilder();
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.wifi_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.append(((TextView) rows.getChildAt(i).findViewById(R.id.tv_wifi_name)).getText()).append(' ');
        }
        return names.toString();
    }

    /** Polls for up to 5 s while the phone's clock runs on (Picasso batches its results). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 50 rounds, each sleeping 100 ms and then running 100 ms of main-looper clock. A
        // timeout returns silently, so the caller's next assert reports the failure.
        for (int i = 0; i < 50 && !condition.call(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
