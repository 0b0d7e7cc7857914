/*
 * Map fragment that centers on one Wi-Fi network and marks it with a custom pin. initilizeMap
 * requests the map asynchronously. When the map arrives, the fragment enables the my-location
 * layer, draws any data already set, and starts listening for camera moves. setData may be called
 * before or after the map is ready: it stores the model and draws at once only if the map exists,
 * otherwise onMapReady draws it. Each camera move shows a progress bar while
 * GetWifiInBoundsAsyncTask runs for the visible region.
 */
package com.peltenor.freewificonnect.fragment;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.asynctask.GetWifiInBoundsAsyncTask;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.view.ButteryProgressBar;

import java.util.List;

public class WifiDetailMapFragment extends MapFragment {

    private GoogleMap mGoogleMap = null;
    private WifiModel mCurrentWifiModel = null;

    /**
     * Starts one bounds query per camera move; the progress bar is hidden when that query
     * finishes.
     */
    private GoogleMap.OnCameraChangeListener mOnCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(final CameraPosition cameraPosition) {
            final ButteryProgressBar butteryProgressBar = ButteryProgressBar.getInstance(getActivity());
            butteryProgressBar.setVisibility(View.VISIBLE);

            Log.e("onCameraChange", " Camera Changed to position " + cameraPosition);

            // Bounds are read on the main thread at the moment of the move and handed to the task,
            // because the projection reflects the current camera.
            final LatLngBounds bounds = mGoogleMap.getProjection()
                    .getVisibleRegion().latLngBounds;
            new GetWifiInBoundsAsyncTask() {
                @Override
                protected void onPostExecute(List<WifiModel> wifiModels) {
                    super.onPostExecute(wifiModels);
                    butteryProgressBar.setVisibility(View.GONE);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bounds);

        }
    };

    public void initilizeMap() {

        // Once the map has been received, calling this again requests nothing.
        if (mGoogleMap == null) {
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mGoogleMap = googleMap;
                    // check if map is created successfully or not
                    if (mGoogleMap == null) {
                        Toast.makeText(getActivity(),
                                "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        mGoogleMap.setMyLocationEnabled(true);
                        updateWithData();
                        // Registered only after the map exists, since the listener reads
                        // mGoogleMap's projection.
                        mGoogleMap.setOnCameraChangeListener(mOnCameraChangeListener);
                    }
                }
            });
        }
    }

    public void moveToWifiLocation() {
        // Does nothing until both a model and a map exist; the camera then centers on the model's
        // latitude and longitude at zoom 14.
        if (mCurrentWifiModel != null && mGoogleMap != null) {
            final CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
            cameraPosition.zoom(14f);
            cameraPosition.target(new LatLng(mCurrentWifiModel.getLatitude(), mCurrentWifiModel.getLongitude()));

            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.build()));
        }
    }

    public void setData(WifiModel wifiModel) {
        this.mCurrentWifiModel = wifiModel;
        // Before the map is ready the model is only stored, and onMapReady draws it later.
        if (mGoogleMap != null) {
            updateWithData();
        }
    }

    /**
     * Callers reach this only with a non-null map; it moves the camera first and then adds one
     * marker at the model's coordinates.
     */
    private void updateWithData() {
        if (mCurrentWifiModel != null) {
            moveToWifiLocation();
            final MarkerOptions markerOptions = new MarkerOptions();
            final BitmapDescriptor myWifiBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_wifi_map_pointer_new);
            markerOptions.icon(myWifiBitmapDescriptor);
            markerOptions.position(new LatLng(mCurrentWifiModel.getLatitude(), mCurrentWifiModel.getLongitude()));

            mGoogleMap.addMarker(markerOptions);
        }
    }
    
}
