/*
 * Robolectric tests of the type list, detail, share dialog and map screens. Each test stores
 * WifiModel rows, feeds scans and locations through TestPhone, creates WifiConnectService and
 * polls WiFiUtils' type lists until the expected network appears before opening a screen. Static
 * state outlives a test, so a @Before step clears the receiver's static field and each test uses
 * its own names and MAC prefix. Private fields of the receiver, map fragment and map are reached
 * by reflection.
 */
package com.peltenor.freewificonnect.activity;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.LocationManager;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.TestPhone;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.LocationUtils;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.model.WifiClusterItem;
import com.peltenor.freewificonnect.receiver.WifiConfigurationChangeReceiver;
import com.peltenor.freewificonnect.service.WifiConnectService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** All networks of a type, the detail screen, its share dialog and the map. */
@RunWith(RobolectricTestRunner.class)
public class WifiScreensTest {

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones, and
        // throws NoSuchFieldException if the name is absent.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The shared Wi-Fi receiver would keep the service of an earlier test's phone. */
    @Before
    public void forgetTheReceiver() throws Exception {
        // The field is static, so the instance argument to set is null.
        field(WifiConfigurationChangeReceiver.class, "mReceiver").set(null, null);
    }

    private static void startService() {
        // Only create runs, so the service gets onCreate but not onStartCommand.
        Robolectric.buildService(WifiConnectService.class).create();
    }

    /**
     * Polls up to 50 times at 100 ms, about 5 s, and returns the last result instead of failing,
     * so a caller that ignores it fails later at its own asserts.
     */
    private static boolean await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 50 && !done.call(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return done.call();
    }

    /**
     * The latitude varies per call while the longitude is always TestPhone.LNG, so distances
     * between rows are purely north-south.
     */
    private static WifiModel store(String ssid, String mac, String capability, String password, double lat) {
        WifiModel model = new WifiModel(mac);
        model.setSSID(ssid);
        model.setCapability(capability);
        model.setPassword(password);
        model.setLatitude(lat);
        model.setLongitude(TestPhone.LNG);
        model.setLocalityName("Lakemere");
        model.setCountryName("Canada");
        model.insert();
        return model;
    }

    /**
     * The state extra is passed as given, and most calls give null.
     */
    private static WifiDetailActivity open(String ssid, String mac, String state) {
        Intent intent = new Intent().putExtra("wifi_ssid", ssid).putExtra("mac_address", mac)
                .putExtra("connection_state", state);
        return Robolectric.buildActivity(WifiDetailActivity.class, intent).setup().get();
    }

    private static String text(WifiDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void share(WifiDetailActivity activity, String password) {
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        ShadowLooper.idleMainLooper();
        // The dialog fragment is found by its "dialog" tag; its EditText is the first child of the
        // dialog's custom view.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("dialog")).getDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(password);
        // Idling after the positive click runs the work the submit posts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void allWifiListsTheTypeAndStoredNetworksAndOpensOne() throws Exception {
        startService();
        // Stored but not scanned; Dock_Home below is scanned but not stored. The list must show
        // both.
        store("Hill_Cafe", "0a:06:01", "SECURITY_WPA2", null, TestPhone.LAT);
        TestPhone.scan(Arrays.asList(
                TestPhone.scanResult("Dock_Home", "0a:06:02", "[WPA2-PSK-CCMP][ESS]", -60)));
        // A model holding only an SSID serves as the key for contains.
        WifiModel dock = new WifiModel();
        dock.setSSID("Dock_Home");
        await(() -> WiFiUtils.getTypeBasedList().get("protected_wifi").contains(dock));
        AllWifiActivity activity = Robolectric.buildActivity(AllWifiActivity.class,
                new Intent().putExtra("wifi_type", "protected_wifi")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.all_wifi_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((WifiModel) list.getItemAtPosition(i)).getSSID());
        }
        assertTrue(names.contains("Hill_Cafe"));
        int row = names.indexOf("Dock_Home");
        // getView builds a real row for the click; position and id are both the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("0a:06:02", detail.getStringExtra("mac_address"));
    }

    @Test
    public void showsStoredScannedAndConnectedNetworksConnectsAndBlocks() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(TestPhone.app()).edit()
                .putBoolean(TestPhone.app().getString(R.string.wifi_auto_connect), false).commit();
        startService();
        LocationUtils.setCurrentLocation(TestPhone.fix(TestPhone.LAT, TestPhone.LNG));
        // 0.01 degrees north of the position, about 1.1 km, and absent from the scan, so it exists
        // only as a stored row.
        store("Far_Lounge", "0a:07:01", "SECURITY_WPA2", "platform9", TestPhone.LAT + 0.01);
        WifiModel cafe = store("Near_Cafe", "0a:07:02", "SECURITY_WPA2", "latte4all", TestPhone.LAT);
        store("Near_Home", "0a:07:04", "SECURITY_WPA", "home1234", TestPhone.LAT);
        // Set as connected before the scan that reports it.
        TestPhone.connect("Near_Home", "0a:07:04");
        TestPhone.scan(Arrays.asList(
                TestPhone.scanResult("Near_Cafe", "0a:07:02", "[WPA2-PSK-CCMP][ESS]", -50),
                TestPhone.scanResult("Near_Free", "0a:07:03", "[ESS]", -55),
                TestPhone.scanResult("Near_Home", "0a:07:04", "[WPA-PSK-TKIP][ESS]", -40)));
        await(() -> WiFiUtils.getTypeBasedList().get("shared_wifi").contains(cafe));

        // With no state extra, this screen is not in the connected state.
        WifiDetailActivity stored = open("Far_Lounge", "0a:07:01", null);
        assertEquals("Far_Lounge", text(stored, R.id.wifi_name));
        assertEquals("Lakemere", text(stored, R.id.wifi_location_name));
        assertEquals("Password: platform9", text(stored, R.id.wifi_capability_status));
        // Each click flips the stored blocked flag: first true, then back to false.
        stored.findViewById(R.id.block_btn).performClick();
        assertTrue(WifiModel.load("0a:07:01").getIsBlocked());
        stored.findViewById(R.id.block_btn).performClick();
        assertFalse(WifiModel.load("0a:07:01").getIsBlocked());

        WifiDetailActivity free = open("Near_Free", "0a:07:03", null);
        // A scanned network that is not stored shows the right-here label as its location.
        assertEquals(free.getString(R.string.lbl_right_here), text(free, R.id.wifi_location_name));
        free.findViewById(R.id.connect_btn).performClick();
        WifiManager wifi = (WifiManager) free.getSystemService(Context.WIFI_SERVICE);
        // The network the connect click added is the last configured one; WifiConfiguration keeps
        // SSIDs in double quotes.
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(wifi.getConfiguredNetworks().size() - 1);
        assertEquals("\"Near_Free\"", joined.SSID);
        assertTrue(shadowOf(wifi).isNetworkEnabled(joined.networkId));
        // Connecting to an open network also opens the system Wi-Fi settings.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(free).getNextStartedActivity().getAction());
        // Blocking this network removes its configuration again.
        free.findViewById(R.id.block_btn).performClick();
        assertTrue(wifi.getConfiguredNetworks().stream().noneMatch(c -> "\"Near_Free\"".equals(c.SSID)));

        WifiDetailActivity shared = open("Near_Cafe", "0a:07:02", null);
        assertEquals("Password: latte4all", text(shared, R.id.wifi_capability_status));
        shared.findViewById(R.id.connect_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) shared.getSystemService(Context.CLIPBOARD_SERVICE);
        // For a shared network, connect copies the stored password to the clipboard.
        assertEquals("latte4all", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // No share item when the network is not connected.
        assertNull(shared.getWindow().getDecorView().findViewById(R.id.menu_share));

        // Connected: its own security (not forced open) and share.
        WifiDetailActivity connected = open("Near_Home", "0a:07:04", "CONNECTED");
        assertEquals("Password: home1234", text(connected, R.id.wifi_capability_status));
        // With CONNECTED, the share item is present.
        assertNotNull(connected.getWindow().getDecorView().findViewById(R.id.menu_share));
    }

    @Test
    public void shareDialogUploadsThePasswordAndRefusesAnEmptyOne() throws Exception {
        // The share upload below needs the local web server.
        TestPhone.startServer();
        startService();
        // At Greyfield, whose networks no other test downloads.
        store("Green_Inn", "0a:08:01", "SECURITY_WPA2", null, 44.0);
        WifiDetailActivity activity = open("Green_Inn", "0a:08:01", "CONNECTED");

        // Asked again while it shows, the dialog is replaced by a fresh one.
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // An empty password is refused with a toast, and the stored password stays null.
        share(activity, "");
        assertEquals(activity.getString(R.string.err_password_empty), ShadowToast.getTextOfLatestToast());
        assertNull(WifiModel.load("0a:08:01").getPassword());

        share(activity, "inn12345");
        URL greyfield = new URL("http://127.0.0.1:18765/getNearbyWifi?localityName=Greyfield");
        String held = "\"Green_Inn\",\"CAPABILITY\":\"SECURITY_WPA2\",\"PASSWORD\":\"inn12345\"";
        // Each poll opens a new connection and reads the server's nearby list until the uploaded
        // row, password included, appears.
        assertTrue(await(() -> new String(greyfield.openStream().readAllBytes()).contains(held)));
        // A successful share also stores the password locally.
        assertEquals("inn12345", WifiModel.load("0a:08:01").getPassword());
    }

    private ActivityController<WifiMapActivity> mapNear(double lat) throws Exception {
        TestPhone.grantPermissions();
        BaseApplication.setCurrentTimeAsLastDownloadedTime();
        startService();
        // The latitude goes into names and MACs, e.g. "0a:09:44.2:1", so each map test gets its
        // own rows. The parks lie 0.0003 and 0.0004 degrees north, about 33 and 44 m; the pier
        // lies 0.015 south, about 1.7 km.
        store(lat + "_Park_A", "0a:09:" + lat + ":1", "SECURITY_NONE", null, lat + 0.0003);
        store(lat + "_Park_B", "0a:09:" + lat + ":2", "SECURITY_NONE", null, lat + 0.0004);
        WifiModel pier = store(lat + "_Pier", "0a:09:" + lat + ":3", "SECURITY_NONE", null, lat - 0.015);
        LocationUtils.setCurrentLocation(TestPhone.fix(lat, TestPhone.LNG));
        // An empty scan leaves all three networks stored only, none in range.
        TestPhone.scan(new ArrayList<>());
        await(() -> WiFiUtils.getTypeBasedList().get("open_wifi").contains(pier));
        // Only created, so each caller decides when to start, resume and show it.
        return Robolectric.buildActivity(WifiMapActivity.class).create();
    }

    /** The networks each info window near the fix lists; a row opened. */
    private static String tapMarkers(WifiMapActivity activity, double lat) throws Exception {
        // A new location arrives after the map exists, 0.001 degrees north of the stored rows.
        TestPhone.fix(lat + 0.001, TestPhone.LNG);
        Object map = field(SupportMapFragment.class, "mMap").get(
                activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment));
        List<Marker> markers = (List<Marker>) field(GoogleMap.class, "mMarkers").get(map);
        // More than one marker means the pier and the park cluster are both drawn.
        await(() -> markers.size() > 1);
        Set<String> lists = new TreeSet<>();
        // Iterates over a copy, so markers added or removed while the clicks run do not disturb
        // the loop.
        for (Marker marker : new ArrayList<>(markers)) {
            // Rows stored by other map tests lie 0.3 degrees or more away (44.2, 44.5, 44.8), so
            // only this test's markers pass the 0.1 window.
            if (Math.abs(marker.getPosition().latitude - lat) < 0.1) {
                ((GoogleMap.OnInfoWindowClickListener) field(GoogleMap.class, "mOnInfoWindowClickListener").get(map))
                        .onInfoWindowClick(marker);
                ShadowLooper.idleMainLooper();
                ListView list = ((ListFragment) activity.getSupportFragmentManager()
                        .findFragmentById(R.id._wifi_list_content)).getListView();
                Set<String> names = new TreeSet<>();
                for (int row = 0; row < list.getCount(); row++) {
                    names.add(((WifiClusterItem) list.getItemAtPosition(row)).getClusterName());
                }
                // TreeSets sort the names within each list and the lists themselves, so the result
                // does not depend on marker order.
                lists.add(names.toString());
                View row = list.getAdapter().getView(0, null, list);
                // A stored network out of range shows its distance, not a signal.
                assertEquals(View.VISIBLE + " " + View.GONE, row.findViewById(R.id.tv_distance).getVisibility()
                        + " " + row.findViewById(R.id.img_wifi_icon).getVisibility());
                // Opening row 0 must start the detail screen with that row's MAC.
                list.performItemClick(row, 0, 0);
                assertEquals(((WifiClusterItem) list.getItemAtPosition(0)).getWifiModel().getMacAddress(),
                        shadowOf(activity).getNextStartedActivity().getStringExtra("mac_address"));
            }
        }
        // Strips the latitude prefix, so "44.2_Park_A" becomes "Park_A" and every map test can
        // expect the same string.
        return lists.toString().replace(lat + "_", "");
    }

    @Test
    public void mapClustersOpenNetworksAndOpensTheirListAndDetail() throws Exception {
        ActivityController<WifiMapActivity> controller = mapNear(44.2).start().resume().visible();
        assertEquals("[[Park_A, Park_B], [Pier]]", tapMarkers(controller.get(), 44.2));
        controller.pause().stop().destroy();
        LocationManager locations = (LocationManager) TestPhone.app().getSystemService(Context.LOCATION_SERVICE);
        // After destroy, the activity is no longer registered for location updates.
        assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(controller.get()));
    }

    @Test
    public void mapDrawsAFixThatCameBeforeTheMapOrTheLocationGrant() throws Exception {
        ActivityController<WifiMapActivity> controller = mapNear(44.5);
        // The location is delivered after create but before start, so the map must draw a location
        // that came first.
        TestPhone.fix(44.5, TestPhone.LNG);
        assertEquals("[[Park_A, Park_B], [Pier]]", tapMarkers(controller.start().resume().visible().get(), 44.5));
        controller.pause();

        controller = mapNear(44.8);
        // Permissions are denied before start, so the activity asks for them; they are then
        // granted, and new int[2] holds two zeros, PERMISSION_GRANTED, for the result.
        shadowOf(TestPhone.app()).denyPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
        WifiMapActivity activity = controller.start().resume().visible().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        TestPhone.grantPermissions();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[2]);
        assertEquals("[[Park_A, Park_B], [Pier]]", tapMarkers(activity, 44.8));
        controller.pause();
    }
}
