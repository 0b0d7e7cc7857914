/*
 * Helpers that set Robolectric's shadow state for the app's system services, so app code reads
 * them as it would on a device. Only the web server is held between calls, in one synchronized
 * static field, so it is started at most once per JVM until stopServer. The start example calls
 * startServer and grantPermissions, builds the activity, calls startRequestedServices, then fix
 * and scan; the tests use subsets of this.
 */
package com.peltenor.freewificonnect;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.WebServiceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part for the tests and the start example: the web-service stand-in on
 * 127.0.0.1, the permissions, a GPS fix, Wi-Fi scan results and connection, and the services the
 * app asked to start (Robolectric only records startService).
 */
public final class TestPhone {

    /**
     * Default position: tests store networks at or near it and pass it to fix.
     */
    public static final double LAT = 44.0500;
    public static final double LNG = -79.4800;
    /**
     * Shared by every test in the JVM; startServer and stopServer are synchronized on the class to
     * guard it.
     */
    private static WebServiceStandIn sServer;

    private TestPhone() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Idempotent: once sServer is set, further calls do nothing.
     */
    public static synchronized void startServer() throws IOException {
        if (sServer == null) {
            sServer = new WebServiceStandIn();
            try {
                // When the port is taken, the exception is swallowed and sServer stays set, so no
                // later call tries to bind again.
                sServer.start();
            } catch (java.net.BindException e) {
                // Another run on this machine already serves the same stand-in on that port.
            }
        }
    }

    public static synchronized void stopServer() {
        if (sServer != null) {
            sServer.stop();
            // Cleared so that the next startServer creates and starts a fresh server.
            sServer = null;
        }
    }

    public static void grantPermissions() throws Exception {
        // Grants exactly the permissions the manifest requests, as read through GET_PERMISSIONS.
        String[] permissions = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app()).grantPermissions(permissions);
    }

    /** A GPS fix, also kept as the last known location of both providers. */
    public static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamped with the current time, since a new Location has time 0.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled before the last known location is set and the update is
        // delivered.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Delivers the update to listeners registered with the shadow LocationManager.
        shadowOf(manager).simulateLocation(location);
        return location;
    }

    public static ScanResult scanResult(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        // A 2.4 GHz default; readScanFile overwrites it with the file's value.
        result.frequency = 2437;
        return result;
    }

    /** Scan results from a tab-separated file: SSID, BSSID, capabilities, level, frequency. */
    public static List<ScanResult> readScanFile(String path) throws IOException {
        List<ScanResult> results = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            // Lines starting with # and blank lines are skipped. Any other line needs five
            // tab-separated fields, or the indexing or parseInt throws and the whole read fails.
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            // Splits on single tabs, so "Cafe\t0a:01\t[ESS]\t-55\t2412" yields SSID Cafe, level
            // -55, frequency 2412.
            String[] parts = line.split("\t");
            ScanResult result = scanResult(parts[0], parts[1], parts[2], Integer.parseInt(parts[3]));
            result.frequency = Integer.parseInt(parts[4]);
            results.add(result);
        }
        return results;
    }

    /** The radio reports these results and broadcasts that a scan finished. */
    public static void scan(List<ScanResult> results) {
        WifiManager wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on before results are set, for code that checks the radio before
        // reading them.
        wifiManager.setWifiEnabled(true);
        shadowOf(wifiManager).setScanResults(results);
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Idling runs the scan receivers before this returns, so callers can check their effects
        // right away.
        ShadowLooper.idleMainLooper();
    }

    /** Wi-Fi connected (or not) to the network with this SSID and BSSID. */
    public static void connect(String ssid, String bssid) {
        WifiManager wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null SSID means disconnected: the Wi-Fi NetworkInfo is set either way, but the active
        // network becomes null.
        boolean connected = ssid != null;
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? info : null);
        // Reuses the current WifiInfo; on disconnect its SSID and BSSID are not reset and keep any
        // earlier values.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (connected) {
            shadowOf(wifiInfo).setSSID(ssid);
            shadowOf(wifiInfo).setBSSID(bssid);
        }
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
    }

    /** Creates and starts each service the app asked for, as the phone would. */
    public static List<Service> startRequestedServices() throws Exception {
        List<Service> services = new ArrayList<>();
        Intent intent;
        // Each call removes one recorded request, so every request is started once and the loop
        // ends when the queue is empty.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            @SuppressWarnings("unchecked")
            Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(component.getClassName());
            // create runs onCreate, then onStartCommand follows with flags 0 and start id 1.
            services.add(Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1).get());
        }
        // Runs what the services posted while being created.
        ShadowLooper.idleMainLooper();
        return services;
    }
}
