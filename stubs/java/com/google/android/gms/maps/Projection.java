// Stand-in for the Google Maps SDK class Projection: the visible region of a camera on a view, by Web Mercator.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double TILE_SIZE = 256;

    private final VisibleRegion mVisibleRegion;

    /**
     * A snapshot, as in the SDK: later camera moves do not change it.
     */
    Projection(CameraPosition camera, int width, int height) {
        // Tiles are 256 pixels here, where the SDK uses 256 density-independent pixels, so on a
        // dense screen this region spans more of the map than the SDK's would.
        double worldSize = TILE_SIZE * Math.pow(2, camera.zoom);
        double sinLat = Math.sin(Math.toRadians(camera.target.latitude));
        double x = (camera.target.longitude + 180) / 360 * worldSize;
        double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
        double left = x - width / 2.0;
        double right = x + width / 2.0;
        double top = y - height / 2.0;
        double bottom = y + height / 2.0;
        LatLng nearLeft = toLatLng(left, bottom, worldSize);
        LatLng nearRight = toLatLng(right, bottom, worldSize);
        LatLng farLeft = toLatLng(left, top, worldSize);
        LatLng farRight = toLatLng(right, top, worldSize);
        mVisibleRegion = new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                new LatLngBounds(nearLeft, farRight));
    }

    private static LatLng toLatLng(double x, double y, double worldSize) {
        double longitude = x / worldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }

    public VisibleRegion getVisibleRegion() {
        return mVisibleRegion;
    }
}
