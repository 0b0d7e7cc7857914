/*
 * Shows Wi-Fi entries as markers on a Google map, grouping overlapping points into clusters and
 * passing taps on info windows to an optional listener. initilizeMap asks for the map
 * asynchronously. When the map is ready it either requests location permission, and reruns through
 * onRequestPermissionsResult on a grant, or it enables the my-location layer, centres the camera
 * and wires a ClusterManager into the map's camera, marker and info-window callbacks. setData may
 * run before or after the map is ready: it adds to the list in mWifiModels and sets mRendered so
 * the ready callback can draw the held list later. The click callbacks record the tapped cluster
 * or item in fields that the two info-window adapters read when they build their text.
 */
package com.peltenor.freewificonnect.fragment;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.ClusterManager.OnClusterClickListener;
import com.google.maps.android.clustering.ClusterManager.OnClusterInfoWindowClickListener;
import com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener;
import com.google.maps.android.clustering.ClusterManager.OnClusterItemInfoWindowClickListener;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.common.LocationUtils;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.interfaces.OnInfoClickListener;
import com.peltenor.freewificonnect.model.WifiClusterItem;
import com.peltenor.freewificonnect.view.CustomClusterRenderer;

import java.util.ArrayList;
import java.util.List;

public class WifiMapFragment extends SupportMapFragment implements
		OnClusterClickListener<WifiClusterItem>,
		OnClusterInfoWindowClickListener<WifiClusterItem>,
		OnClusterItemClickListener<WifiClusterItem>,
		OnClusterItemInfoWindowClickListener<WifiClusterItem> {

	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	public static final int LOCATION_PERMISSION_REQUEST = 10;
	/**
	 * Holds a map only once one has arrived with location permission granted; initilizeMap and
	 * setData both treat null as "no map yet".
	 */
	private GoogleMap mGoogleMap = null;
	private ClusterManager<WifiClusterItem> mClusterManager = null;
	/**
	 * Last tapped cluster. ClusterInfoAdapter reads it because the adapter receives only a Marker.
	 */
	private Cluster<WifiClusterItem> mClickedClusters = null;
	/**
	 * Last tapped single item, read by MarkerInfoAdapter for the same reason.
	 */
	private WifiClusterItem mClickedMarker = null;
	/**
	 * Every entry accepted by setData so far; entries equal to ones already held are filtered out
	 * of later calls before they are appended.
	 */
	private List<WifiModel> mWifiModels = null;
	private OnInfoClickListener mOnInfoClickListener = null;
	/**
	 * Becomes true once setData has stored a non-empty list, which tells the map-ready callback to
	 * draw mWifiModels.
	 */
	private boolean mRendered = false;

	/**
	 * Does nothing while a map is already held, so repeated calls don't rebuild the cluster setup.
	 */
	public void initilizeMap() {
		if (mGoogleMap == null) {
			getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					mGoogleMap = googleMap;
					// A null map only produces a toast; mGoogleMap stays null, so a later call can
					// try again.
					if (mGoogleMap == null) {
						Toast.makeText(getActivity(),
								"Sorry! unable to create maps", Toast.LENGTH_SHORT)
								.show();
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
							&& ActivityCompat.checkSelfPermission(getActivity(),
							permission.ACCESS_FINE_LOCATION)
							!= PackageManager.PERMISSION_GRANTED
							&& ActivityCompat.checkSelfPermission(getActivity(),
							permission.ACCESS_COARSE_LOCATION)
							!= PackageManager.PERMISSION_GRANTED) {
						// Reached only on API 23 and up when neither fine nor coarse location is
						// granted; both are requested together.
						String[] permissions = new String[]{
								permission.ACCESS_FINE_LOCATION,
								permission.ACCESS_COARSE_LOCATION
						};
						// Stops setup here, without holding the map; the rest runs only after the
						// grant comes back to this fragment with LOCATION_PERMISSION_REQUEST.
						mGoogleMap = null;
						requestPermissions(permissions, LOCATION_PERMISSION_REQUEST);
					} else {
						// The my-location layer needs a location permission, which the branch
						// above has already checked for.
						mGoogleMap.setMyLocationEnabled(true);
						animateToCurrentLocation();
						// The cluster manager and its listeners are built once; on later runs its
						// items are cleared instead.
						if (mClusterManager == null) {
							mClusterManager = new ClusterManager<>(
									getActivity(), mGoogleMap);
							mClusterManager.setOnClusterClickListener(WifiMapFragment.this);
							mClusterManager.setOnClusterInfoWindowClickListener(WifiMapFragment.this);
							mClusterManager.setOnClusterItemClickListener(WifiMapFragment.this);
							mClusterManager.setOnClusterItemInfoWindowClickListener(WifiMapFragment.this);
							mClusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(
									new ClusterInfoAdapter(getActivity()));
							mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(
									new MarkerInfoAdapter(getActivity()));
						} else {
							// Clearing first lets setDiscoveredWifi below re-add the whole held
							// list without drawing any item twice.
							mClusterManager.clearItems();
						}
						// Camera moves go through mOnCameraChangeListener, which reclusters only
						// when the position really changes.
						mGoogleMap.setOnCameraChangeListener(mOnCameraChangeListener);
						// Marker clicks, info-window clicks and info-window contents are all
						// routed through the cluster manager, which hands them to this fragment's
						// listeners and to the two adapters.
						mGoogleMap.setOnMarkerClickListener(mClusterManager);
						mGoogleMap.setOnInfoWindowClickListener(mClusterManager);
						mGoogleMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());

						// If setData already ran, the held list is drawn now.
						if (mRendered) {
							setDiscoveredWifi(mWifiModels);
						}
					}
				}
			});

		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked, which is fine location because it is requested first;
		// an empty or denied result closes the host activity.
		if (requestCode == LOCATION_PERMISSION_REQUEST) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initilizeMap();
			} else {
				getActivity().finish();
			}
		}
	}

	/**
	 * Keeps the last position so that a repeated, equal position does not trigger reclustering.
	 * mClusterManager is already set by the time initilizeMap attaches this listener.
	 */
	private GoogleMap.OnCameraChangeListener mOnCameraChangeListener = new GoogleMap.OnCameraChangeListener() {

		private CameraPosition mLastPosition = null;

		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
			Log.i("onCameraChange", " Camera Changed to position "
					+ cameraPosition);
			if (mLastPosition == null || !mLastPosition.equals(cameraPosition)) {
				mLastPosition = cameraPosition;
				mClusterManager.onCameraChange(cameraPosition);
			}
		}
	};

	/**
	 * Uses a fixed zoom of 14. The camera moves only when LocationUtils returns a location and a
	 * map exists; otherwise the call does nothing.
	 */
	public void animateToCurrentLocation() {
		Location location = LocationUtils.getCurrentLocation();
		CameraPosition.Builder positionBuilder = new CameraPosition.Builder();
		positionBuilder.zoom(14.0f);
		if (location != null && mGoogleMap != null) {
			positionBuilder.target(new LatLng(location.getLatitude(), location.getLongitude()));
			mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(positionBuilder.build()));
		}
	}

	/**
	 * Needs both mGoogleMap and mClusterManager. Each call installs a fresh renderer, adds one
	 * item for each model that has both coordinates, and then reclusters. For example, two items
	 * at the same spot draw as one cluster, while a group of one draws as a plain marker.
	 */
	private void setDiscoveredWifi(List<WifiModel> wifiModels) {
		DefaultClusterRenderer<WifiClusterItem> renderer
				= new CustomClusterRenderer<WifiClusterItem>(getActivity(), mGoogleMap, mClusterManager) {
			@Override
			protected boolean shouldRenderAsCluster(Cluster cluster) {
				// Start clustering if at least 2 places overlap.
				return cluster.getSize() > 1;
			}
		};
		mClusterManager.setRenderer(renderer);
		for (WifiModel wifiModel : wifiModels) {
			// Models that lack either coordinate are skipped and never reach the map.
			if (wifiModel.getLatitude() == null || wifiModel.getLongitude() == null) {
				continue;
			}
			WifiClusterItem clusterItem = new WifiClusterItem(wifiModel.getLatitude(), wifiModel.getLongitude());
			// The SSID becomes the name that MarkerInfoAdapter shows.
			clusterItem.setClusterName(wifiModel.getSSID());
			clusterItem.setWifiModel(wifiModel);
			mClusterManager.addItem(clusterItem);
		}
		// Items added above stay hidden on the map until cluster() runs.
		mClusterManager.cluster();
	}

	@Override
	public boolean onClusterClick(Cluster<WifiClusterItem> cluster) {
		// Returning false leaves the click unconsumed, so the map still shows the info window that
		// ClusterInfoAdapter fills from this field.
		mClickedClusters = cluster;
		return false;
	}

	@Override
	public void onClusterInfoWindowClick(Cluster<WifiClusterItem> cluster) {
		mClickedClusters = cluster;
		// The listener is optional; taps that arrive before it is set are dropped.
		if(mOnInfoClickListener != null){
			mOnInfoClickListener.onClusterInfoClick(cluster.getItems());
		}
	}

	@Override
	public boolean onClusterItemClick(WifiClusterItem item) {
		// Recorded before the info window is built, so MarkerInfoAdapter shows this item;
		// returning false keeps the default info window.
		mClickedMarker = item;
		return false;
	}

	@Override
	public void onClusterItemInfoWindowClick(WifiClusterItem item) {
		mClickedMarker = item;
		if(mOnInfoClickListener != null){
			mOnInfoClickListener.onMarkerInfoClick(item);
		}
	}

	public void setOnInfoClickListener(OnInfoClickListener onMapListInfoClickListener) {
		this.mOnInfoClickListener = onMapListInfoClickListener;
	}

	/**
	 * Returning null from getInfoWindow keeps the default frame, and getInfoContents fills it with
	 * one TextView that is reused for every marker.
	 */
	private class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

		private TextView mContentView = null;

		public MarkerInfoAdapter(Context context) {
			mContentView = (TextView) LayoutInflater.from(context).inflate(R.layout.map_info_view, null);
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Before any item has been tapped, the view is returned with whatever text it was
			// inflated with.
			if (mClickedMarker != null && mContentView != null) {
				String details = mClickedMarker.getClusterName() + ", click to see more.";
				mContentView.setText(details);
				mContentView.setCompoundDrawablesWithIntrinsicBounds(mClickedMarker.getDrawableResId(), 0, 0, 0);
			}
			return mContentView;
		}
	}

	/**
	 * Builds the cluster window the same way, with a count, e.g. a cluster of 3 reads "3 Wifi
	 * hostspots present, click to see more.".
	 */
	private class ClusterInfoAdapter implements GoogleMap.InfoWindowAdapter {

		private TextView mContentView = null;

		public ClusterInfoAdapter(Context context) {
			mContentView = (TextView) LayoutInflater.from(context).inflate(R.layout.map_info_view, null);
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			if (mContentView != null && mClickedClusters != null) {
				String details = mClickedClusters.getSize() + " Wifi hostspots present, click to see more.";
				mContentView.setText(details);
			}
			return mContentView;
		}
	}

	/**
	 * Merges into the held list by removing held entries from the caller's list itself. Example:
	 * held [A, B] and a call with [B, C] leaves the argument as [C] and the held list as [A, B,
	 * C], and only C is drawn. A null list, or one that is empty after filtering, changes nothing.
	 */
	public void setData(List<WifiModel> wifiModelList) {
		if (mWifiModels != null && wifiModelList != null) {
			wifiModelList.removeAll(mWifiModels);
		}
		if (wifiModelList != null && wifiModelList.size() > 0) {
			if (mWifiModels == null) {
				mWifiModels = new ArrayList<>();
			}
			mWifiModels.addAll(wifiModelList);
			mRendered = true;
			// Without a map or activity the new entries wait in mWifiModels until the map-ready
			// callback draws them through mRendered.
			if (mGoogleMap != null && getActivity() != null) {
				setDiscoveredWifi(wifiModelList);
			}
		}
	}
}
