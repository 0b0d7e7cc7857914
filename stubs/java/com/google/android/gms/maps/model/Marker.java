// Stand-in for the Google Maps SDK class Marker: one entry of its map's marker list.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> mMapMarkers;
    private final BitmapDescriptor mIcon;
    private LatLng mPosition;

    /**
     * Made by GoogleMap.addMarker, which passes its own marker list.
     */
    public Marker(Collection<Marker> mapMarkers, MarkerOptions options) {
        mMapMarkers = mapMarkers;
        mIcon = options.getIcon();
        mPosition = options.getPosition();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}
