package com.peltenor.freewificonnect.common;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.service.WifiConnectService;

/**
 * The current fix, advert fix and address, kept by WifiConnectService, and distance helpers.
 */
public class LocationUtils {

    /**
     * Mean Earth radius; distance() returns kilometres because of it.
     */
    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Every getter and setter here goes through WifiConnectService.getInstance().
     */
    public static Location getCurrentLocation() {
        return WifiConnectService.getInstance().getCurrentLocation();
    }

    /**
     * Hands the fix to the service, which starts the download of the networks near it.
     */
    public static void setCurrentLocation(Location location) {
        WifiConnectService.getInstance().setCurrentLocation(location);
    }

    public static Location getAdvtLocation() {
        return WifiConnectService.getInstance().getAdvtLocation();
    }

    public static void setAdvtLocation(Location location) {
        WifiConnectService.getInstance().setAdvtLocation(location);
    }

    public static Address getAddress() {
        return WifiConnectService.getInstance().getCurrentAddress();
    }

    /**
     * True when the GPS or the network location provider is on.
     */
    public static boolean hasLocationEnabled() {
        LocationManager locationManager = (LocationManager) BaseApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Great-circle (haversine) distance between two points, in kilometres.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        // Example: distance(0, 0, 1, 0), one degree along a meridian, gives 6371 * π/180 ≈ 111.19
        // km.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // atan2 of the two roots gives the central angle, the same as 2·asin(√a).
        return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
