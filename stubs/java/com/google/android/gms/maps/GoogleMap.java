// Stand-in for the Google Maps SDK class GoogleMap: markers, camera and listeners kept in memory, nothing drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final int BACKGROUND_COLOR = 0xFFE5E3DF;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> mMarkers = new ArrayList<>();
    private View mView = null;
    // The SDK starts on 0,0 with the whole world in view.
    private CameraPosition mCameraPosition = new CameraPosition.Builder()
            .target(new LatLng(0, 0)).zoom(2f).build();
    private boolean mMyLocationEnabled = false;
    private OnCameraChangeListener mOnCameraChangeListener = null;
    private OnMarkerClickListener mOnMarkerClickListener = null;
    private OnInfoWindowClickListener mOnInfoWindowClickListener = null;
    private InfoWindowAdapter mInfoWindowAdapter = null;

    GoogleMap() {
    }

    /**
     * The map's view, a plain coloured one; its size is what the projection covers.
     */
    View createView(Context context) {
        mView = new View(context);
        mView.setBackgroundColor(BACKGROUND_COLOR);
        return mView;
    }

    /**
     * Hands this map to the callback on the main looper, as the SDK does once the map is ready.
     */
    void getMapAsync(final OnMapReadyCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(GoogleMap.this);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options);
        mMarkers.add(marker);
        return marker;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /**
     * The camera is at its target at once; the change listener hears of it, as after the SDK's
     * animation, from the main looper.
     */
    public void animateCamera(CameraUpdate update) {
        mCameraPosition = update.mCameraPosition;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(mCameraPosition);
                }
            }
        });
    }

    public Projection getProjection() {
        return mView == null ? new Projection(mCameraPosition, 0, 0)
                : new Projection(mCameraPosition, mView.getWidth(), mView.getHeight());
    }

    /**
     * Only stores the flag, where the SDK throws SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    /**
     * Never called here, as nothing is drawn to tap; the SDK calls it when a marker is tapped.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }
}
