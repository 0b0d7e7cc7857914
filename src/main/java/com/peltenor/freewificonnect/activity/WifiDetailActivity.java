/*
 * Shows one Wi-Fi network, picked by the MAC address in the launching intent. It displays the
 * network's name, place, security and saved password, a map of its position, and buttons to
 * connect or block it. onCreate binds the views and calls getData, which resolves mCurrentWifi and
 * then swaps in the matching entry from the Wi-Fi list when one exists. onResume then calls
 * refreshUI, which draws everything from that model. mCurrentWifi, hasLocation and
 * mConnectedWifiModel are shared between these steps, so getData must run before refreshUI. The
 * share menu is offered only for a connected network.
 */
package com.peltenor.freewificonnect.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.fragment.ShareDialogFragment;
import com.peltenor.freewificonnect.fragment.WifiDetailMapFragment;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.interfaces.ServerResponseListener;
import com.peltenor.freewificonnect.service.WifiConnectService;

import java.util.List;
import com.peltenor.freewificonnect.constansts.AnalyticsConstants;
import com.peltenor.freewificonnect.common.IntentExtras;

public class WifiDetailActivity extends BaseActivity implements
		ServerResponseListener, OnMapReadyCallback {
	/**
	 * Network on display; stays null when the intent has no usable MAC address, and then refreshUI
	 * and the connect button do nothing.
	 */
	private WifiModel mCurrentWifi = null;
	private TextView mWifiStatus = null;
	private WifiDetailMapFragment mMapFragment = null;
	private Button mConnectToWifiBtn = null;
	private TextView mWifiNameView = null;
	private TextView mWifiLocationNameView = null;
	private LinearLayout wifiDetailContainer = null;
	private Button blockBtn = null;
	private FrameLayout container = null;
	/**
	 * Set once the model has both latitude and longitude; it gates passing data to the map and
	 * moving the map on name clicks, and is never set back to false here.
	 */
	private boolean hasLocation = false;
	/**
	 * Network the service reports as connected, read in onCreate and again in getData; refreshUI
	 * compares it with mCurrentWifi to hide the connect button.
	 */
	private WifiModel mConnectedWifiModel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_detail);

		mWifiNameView = (TextView) findViewById(R.id.wifi_name);
		mWifiLocationNameView = (TextView) findViewById(R.id.wifi_location_name);
		mWifiStatus = (TextView) findViewById(R.id.wifi_capability_status);
		mMapFragment = (WifiDetailMapFragment) getFragmentManager()
				.findFragmentById(R.id.map_detail_fragment);
		mConnectToWifiBtn = (Button) findViewById(R.id.connect_btn);
		wifiDetailContainer = (LinearLayout) findViewById(R.id.wifi_detail_container);
		blockBtn = (Button) findViewById(R.id.block_btn);
		container = (FrameLayout) findViewById(R.id.container);

		mConnectedWifiModel = WifiConnectService.getInstance()
				.getConnectedWifi();

		// Must run before refreshUI (called from onResume) and before any click, since those read
		// mCurrentWifi.
		getData();
		mConnectToWifiBtn.setOnClickListener(onConnectBtnClickListener);

		// onMapReady is called back later and initialises the fragment's map.
		mMapFragment.getMapAsync(this);

		mWifiLocationNameView.setOnClickListener(mOnWifiInfoClickListener);
		mWifiNameView.setOnClickListener(mOnWifiInfoClickListener);

		// Slide the detail panel up while shrinking the map to make room for it
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f) {

			// Runs on every animation frame: besides moving the panel, it resizes the map so the
			// map and the panel together fill the container.
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				super.applyTransformation(interpolatedTime, t);
				// Map height falls linearly with interpolated time: with a container 1000 px tall
				// and a panel 300 px tall, the map is 1000 px at time 0 and 700 px at time 1.
				mMapFragment.getView().getLayoutParams().height = (int) (container
						.getMeasuredHeight() - interpolatedTime
						* wifiDetailContainer.getMeasuredHeight());
			}

		};
		translateAnimation.setDuration(300);
		translateAnimation.setStartOffset(500);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		wifiDetailContainer.startAnimation(translateAnimation);

		NativeExpressAdView mAdView = (NativeExpressAdView) findViewById(R.id.ad_view);
		renderAdView(mAdView);

	}

	/**
	 * Resolves mCurrentWifi in this order: the stored model for the MAC; else the connected
	 * network when the intent state is CONNECTED; else a bare model carrying the intent SSID. It
	 * then prefers the matching entry from the Wi-Fi list and does nothing when the MAC extra is
	 * null or empty.
	 */
	private void getData() {
		String macAddress = getIntent().getStringExtra(IntentExtras.EXTRA_MAC_ADDRESS);
		String wifiName = getIntent().getStringExtra(IntentExtras.EXTRA_WIFI_SSID);
		String connectionState = getIntent().getStringExtra(IntentExtras.EXTRA_CONNECTION_STATE);
		if (macAddress != null && !macAddress.isEmpty()) {
			mCurrentWifi = WifiModel.load(macAddress);
			List<WifiModel> allWifiList = WiFiUtils.getAllWifiList();
			mConnectedWifiModel = WifiConnectService.getInstance()
					.getConnectedWifi();
			if (mCurrentWifi == null) {
				// NetworkInfo.State.valueOf throws IllegalArgumentException for a string that is
				// not a state name, and nothing here catches it.
				if (connectionState != null
						&& NetworkInfo.State.valueOf(connectionState) == NetworkInfo.State.CONNECTED) {
					mCurrentWifi = WifiConnectService.getInstance()
							.getConnectedWifi();
				} else {
					mCurrentWifi = new WifiModel(macAddress);
					mCurrentWifi.setSSID(wifiName);
				}
			}
			// The connected-network lookup can leave the model null, and the rest is skipped then.
			if (mCurrentWifi != null) {
				// indexOf matches through WifiModel.equals; on a match, the list entry replaces
				// the model built above.
				int index = allWifiList.indexOf(mCurrentWifi);
				if (index > -1) {
					mCurrentWifi = allWifiList.get(index);
				} else {
					// Not in range, so the model is marked unscanned, which hides the connect
					// button. Only a bare model without a capability is shown as open.
					mCurrentWifi.setScanned(false);
					if (mCurrentWifi.getCapability() == null) {
						mCurrentWifi
								.setCapability(NetworkCapabilityEnum.SECURITY_NONE
										.name());
					}
				}
				
				// A model without coordinates gets the device's current location only while still
				// marked scanned. hasLocation is not set then, but refreshUI sets it from the
				// filled coordinates.
				if (mCurrentWifi != null && mCurrentWifi.getLatitude() != null
						&& mCurrentWifi.getLongitude() != null) {
					hasLocation = true;
				} else if (mCurrentWifi.isScanned()) {
					Location currentLocation = WifiConnectService.getInstance()
							.getCurrentLocation();
					if (currentLocation != null) {
						mCurrentWifi.setLongitude((currentLocation
								.getLongitude()));
						mCurrentWifi.setLatitude((currentLocation.getLatitude()));
					}
				}
			}
		}
	}

	/**
	 * Recentres the map only when the network has coordinates; the click is logged either way.
	 */
	private View.OnClickListener mOnWifiInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mMapFragment != null && hasLocation) {
				mMapFragment.moveToWifiLocation();
			}
			AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.CATEGORY_WIFI_DETAIL,
					AnalyticsConstants.ACTION_WIFI_INFO, AnalyticsConstants.VALUE_CLICKED);
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(mInterstitialAd.isLoaded()){
			mInterstitialAd.show();	
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on every resume, so labels and button visibility follow any change to the model.
		refreshUI();
	}

	/**
	 * Draws the whole screen from mCurrentWifi. The intent's connection state is applied again on
	 * each call, and a state string that is not a valid name is ignored by the empty catch.
	 */
	private void refreshUI() {
		if (mCurrentWifi != null) {
			String connectionState = getIntent()
					.getStringExtra(IntentExtras.EXTRA_CONNECTION_STATE);
			
			if (mCurrentWifi.getLatitude() != null
					&& mCurrentWifi.getLongitude() != null) {
				hasLocation = true;
			}
			if (connectionState != null && !connectionState.isEmpty()) {
				try {
					mCurrentWifi.setConnectionState(NetworkInfo.State
							.valueOf(connectionState));
				} catch (IllegalArgumentException ex) {
				}
			}

			// Connect shows only for a network marked scanned that is not the connected one; with
			// no connected network, the scanned flag alone decides.
			boolean hasConnectBtn = mCurrentWifi.isScanned();
			if (mConnectedWifiModel != null) {
				hasConnectBtn = hasConnectBtn
						&& !mConnectedWifiModel.equals(mCurrentWifi);
			}
			if (hasConnectBtn) {

				mConnectToWifiBtn.setVisibility(View.VISIBLE);
				findViewById(R.id.divider).setVisibility(View.VISIBLE);

			} else {
				mConnectToWifiBtn.setVisibility(View.GONE);
				findViewById(R.id.divider).setVisibility(View.GONE);
			}

			if (mCurrentWifi.getIsBlocked() != null
					&& mCurrentWifi.getIsBlocked()) {
				blockBtn.setText(R.string.btn_title_unblock);
			} else {
				blockBtn.setText(R.string.btn_title_block);
			}

			// A new listener replaces the old one on each refresh. A null blocked flag counts as
			// unblocked; blocking also removes the saved network by SSID, and insert() stores the
			// model after either change.
			blockBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mCurrentWifi.getIsBlocked() != null
							&& mCurrentWifi.getIsBlocked()) {
						mCurrentWifi.setIsBlocked(false);
						blockBtn.setText(R.string.btn_title_block);
						AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.CATEGORY_WIFI_DETAIL,
								AnalyticsConstants.ACTION_UNBLOCK, AnalyticsConstants.VALUE_CLICKED);
					} else {
						mCurrentWifi.setIsBlocked(true);
						blockBtn.setText(R.string.btn_title_unblock);
						WiFiUtils.removeNetwork(WifiDetailActivity.this, mCurrentWifi.getSSID());
						AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.CATEGORY_WIFI_DETAIL,
								AnalyticsConstants.ACTION_BLOCK, AnalyticsConstants.VALUE_CLICKED);
					}
					mCurrentWifi.insert();
				}
			});

			if (hasLocation) {
				mMapFragment.setData(mCurrentWifi);
			}
			mWifiNameView.setText(mCurrentWifi.getSSID());
			// Shows "right here" for a connected or scanned network. Otherwise it shows the most
			// specific non-empty place name, from sub-locality down to admin area, and falls back
			// to unknown.
			if(mCurrentWifi.getConnectionState() != NetworkInfo.State.CONNECTED && !mCurrentWifi.isScanned()){
				if (mCurrentWifi.getSubLocalityName() != null && !mCurrentWifi.getSubLocalityName().isEmpty()) {
					mWifiLocationNameView.setText(mCurrentWifi.getSubLocalityName());
				} else if (mCurrentWifi.getLocalityName() != null
						&& !mCurrentWifi.getLocalityName().isEmpty()) {
					mWifiLocationNameView.setText(mCurrentWifi.getLocalityName());
				} else if (mCurrentWifi.getSubAdminArea() != null
						&& !mCurrentWifi.getSubAdminArea().isEmpty()) {
					mWifiLocationNameView.setText(mCurrentWifi.getSubAdminArea());
				} else if (mCurrentWifi.getAdminArea() != null
						&& !mCurrentWifi.getAdminArea().isEmpty()) {
					mWifiLocationNameView.setText(mCurrentWifi.getAdminArea());
				} else {
					mWifiLocationNameView.setText(R.string.lbl_unknown);
				}
			}else{
				mWifiLocationNameView.setText(R.string.lbl_right_here);
			}

			// valueOf throws when the capability string is not an enum name. getData() sets it
			// only for a bare model that is in no list.
			if (NetworkCapabilityEnum
					.valueOf(mCurrentWifi.getCapability()) == NetworkCapabilityEnum.SECURITY_NONE) {
				mWifiStatus.setText(R.string.security_type_none);
				Drawable drawable = getResources().getDrawable(R.drawable.ic_unlocked);
				mWifiStatus.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.ic_locked);
				mWifiStatus.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

				if (mCurrentWifi.getPassword() != null
						&& !mCurrentWifi.getPassword().isEmpty()) {
					// Only the label is bold: the span covers 0 to passwordStr.length(), so for an
					// 8-character label it covers characters 0 to 8, leaving ": " and the password
					// plain.
					String passwordStr = getString(R.string.lbl_password);
					SpannableString wordToSpan = new SpannableString(
							passwordStr + ": " + mCurrentWifi.getPassword());
					StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
					wordToSpan.setSpan(styleSpan, 0, passwordStr.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mWifiStatus.setText(wordToSpan);
				} else {
					mWifiStatus.setText(R.string.lbl_protected);
				}
			}

		}
	}

	/**
	 * Every click opens the system Wi-Fi settings when a network is set. Before that, if the
	 * network is free or its password is known, an open network is joined directly, or the
	 * password of a secured one is copied to the clipboard with a toast.
	 */
	private View.OnClickListener onConnectBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mCurrentWifi != null) {
				if (WiFiUtils.isWifiFreeOrPasswordKnown(mCurrentWifi)) {
					if (NetworkCapabilityEnum.valueOf(mCurrentWifi
							.getCapability()) == NetworkCapabilityEnum.SECURITY_NONE) {
						WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						WiFiUtils.connectToNetwork(wifiManager, mCurrentWifi);
					} else {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(
								getString(R.string.clipboard_pwd_copied),
								mCurrentWifi.getPassword());
						clipboard.setPrimaryClip(clip);
						Toast.makeText(
								WifiDetailActivity.this,
								getString(R.string.clipboard_pwd_copied),
								Toast.LENGTH_LONG).show();
					}
				}
				Intent wifiSettingIntent = new Intent(
						Settings.ACTION_WIFI_SETTINGS);
				startActivity(wifiSettingIntent);
				AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.CATEGORY_WIFI_DETAIL,
						AnalyticsConstants.ACTION_CONNECT, AnalyticsConstants.VALUE_CLICKED);
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		// Returning false without inflating leaves the action bar without a share item for a
		// network that is not connected.
		if (mCurrentWifi != null
				&& mCurrentWifi.getConnectionState() == NetworkInfo.State.CONNECTED) {
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			getMenuInflater().inflate(R.menu.menu_wifi_detail, menu);
			result = true;
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.menu_share) {
			// Removes any earlier fragment tagged "dialog" so that only one share dialog is
			// showing.
			if (getSupportFragmentManager().findFragmentByTag("dialog") != null) {
				getSupportFragmentManager()
						.beginTransaction()
						.remove(getSupportFragmentManager().findFragmentByTag(
								"dialog")).commit();
			}
			ShareDialogFragment newFragment = ShareDialogFragment
					.newInstance(mCurrentWifi);
			newFragment.show(getSupportFragmentManager(), "dialog");

		}
		AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.CATEGORY_WIFI_DETAIL, AnalyticsConstants.ACTION_SHARE,
				AnalyticsConstants.VALUE_CLICKED);

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Takes the first model of a server reply and updates only the status text with its password;
	 * an empty list makes get(0) throw IndexOutOfBoundsException.
	 */
	@Override
	public void onSuccess(List<WifiModel> wifiModelsList) {
		mCurrentWifi = wifiModelsList.get(0);
		if (mCurrentWifi.getPassword() != null
				&& !mCurrentWifi.getPassword().isEmpty()) {
			String passwordStr = getString(R.string.lbl_password);
			SpannableString wordToSpan = new SpannableString(passwordStr + ": "
					+ mCurrentWifi.getPassword());
			StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
			wordToSpan.setSpan(styleSpan, 0, passwordStr.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mWifiStatus.setText(wordToSpan);
		} else {
			mWifiStatus.setText(R.string.lbl_protected);
		}

	}

	@Override
	public void onSuccess(Object o) {

	}

	@Override
	public void onError() {

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		if (googleMap != null) {
			mMapFragment.initilizeMap();

		}
	}

}
