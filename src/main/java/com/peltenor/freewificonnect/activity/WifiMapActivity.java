/*
 * Shows open Wi-Fi networks on a map and, when a marker or cluster info window is tapped, lays a
 * list of those networks over the map. onCreate wires the map fragment, seeds LocationUtils with
 * the last known GPS or network fix, and asks for GPS updates. The first fix received fills the
 * map, and EventBus updates about downloads or Wi-Fi being switched on or off refill it while the
 * screen is resumed. currentLocation records whether that first fix has arrived; disabling a
 * provider clears it, so the next fix fills the map again.
 */
package com.peltenor.freewificonnect.activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.common.LocationUtils;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.fragment.WifiListFragment;
import com.peltenor.freewificonnect.fragment.WifiMapFragment;
import com.peltenor.freewificonnect.interfaces.OnInfoClickListener;
import com.peltenor.freewificonnect.model.FreeWifiUpdateModel;
import com.peltenor.freewificonnect.model.WifiClusterItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import com.peltenor.freewificonnect.constansts.AppConstants;
import com.peltenor.freewificonnect.constansts.WifiConstants;

public class WifiMapActivity extends BaseActivity implements OnMapReadyCallback, LocationListener {
	private WifiMapFragment mMapFragment = null;
	private Location currentLocation = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_map);
		mMapFragment = (WifiMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map_fragment);
		mMapFragment.getMapAsync(this);
		mMapFragment.setOnInfoClickListener(mOnInfoClickListener);
		
		NativeExpressAdView mAdView = (NativeExpressAdView) findViewById(R.id.ad_view);
		renderAdView(mAdView);
		
		// Any exception, such as a SecurityException when location permission is missing, is only
		// printed; the map then stays empty until a fix or an event arrives.
		try {
			// Get the location manager
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Prefer the last GPS fix, fall back to the network provider
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(location == null){
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) 
			{
				LocationUtils.setCurrentLocation(location);
			} 
			// Fixes are delivered to onLocationChanged on this activity.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, AppConstants.MIN_TIME_BW_UPDATES, AppConstants.MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both callbacks put a WifiListFragment into the list container in front of the map and add it
	 * to the back stack, so Back removes the list again.
	 */
	private OnInfoClickListener mOnInfoClickListener = new OnInfoClickListener() {
		@Override
		public void onMarkerInfoClick(WifiClusterItem wifiClusterItem) {
			ArrayList<WifiClusterItem> list = new ArrayList<WifiClusterItem>();
			list.add(wifiClusterItem);
			WifiListFragment fragment = new WifiListFragment();
			fragment.setData(list);
			findViewById(R.id._wifi_list_content).bringToFront();
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction().add(R.id._wifi_list_content, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}

		@Override
		public void onClusterInfoClick(
				Collection<WifiClusterItem> wifiClusterItems) {
			ArrayList<WifiClusterItem> list = new ArrayList<WifiClusterItem>(
					wifiClusterItems);
			WifiListFragment fragment = new WifiListFragment();
			fragment.setData(list);
			findViewById(R.id._wifi_list_content).bringToFront();
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction().add(R.id._wifi_list_content, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed, so onEventMainThread receives updates only during that
		// time.
		EventBus.getDefault().register(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The updates asked for in onCreate end with the screen.
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	/**
	 * Called by EventBus on the main thread; update kinds other than the three listed are ignored.
	 */
	public void onEventMainThread(FreeWifiUpdateModel freeWifiUpdateModel) {

		switch (freeWifiUpdateModel.getWifiServiceUpdates()) {
		case WIFI_DOWNLOADED:
		case WIFI_DISABLED:
		case WIFI_ENABLED:
			fillWifiList();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the open-network group of the type-based list is shown, after the map moves to the
	 * current location.
	 */
	private void fillWifiList() {

		HashMap<String, List<WifiModel>> mapList = WiFiUtils.getTypeBasedList();
		mMapFragment.animateToCurrentLocation();
		mMapFragment.setData(mapList.get(WifiConstants.KEY_OPEN_WIFI));

	}

	@Override
	public void onLocationChanged(Location location) {
		// Only the first fix, at start or after a provider was disabled, refills the map; later
		// fixes change nothing.
		if(this.currentLocation == null){
			if(location!=null) {
				this.currentLocation = location;
				LocationUtils.setCurrentLocation(location);
				fillWifiList();
			}
		}

	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {

	}

	@Override
	public void onProviderEnabled(String s) {
				
	}

	@Override
	public void onProviderDisabled(String s) {
		LocationUtils.setCurrentLocation(null);
		currentLocation = null;

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		if (googleMap != null) {
			mMapFragment.initilizeMap();

		}
	}
}
