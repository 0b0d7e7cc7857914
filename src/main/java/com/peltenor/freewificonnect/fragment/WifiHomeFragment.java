/*
 * Builds the home screen: a card for the connected network, a location banner, and three capped
 * sections of open, shared and protected networks, each with its own adapter. onCreate gets
 * location permission and subscribes to GPS updates. The first fix, or a last-known one, goes into
 * LocationUtils, starts a place lookup that fills the banner name and image, and refills the
 * sections from WiFiUtils.getTypeBasedList. While resumed, the fragment is a sticky EventBus
 * subscriber and a handler posts REFRESH every ten seconds. Service updates arriving as
 * FreeWifiUpdateModel events redraw the sections and the connected card.
 */
package com.peltenor.freewificonnect.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.NativeExpressAdView;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.AllWifiActivity;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.activity.HomeActivity;
import com.peltenor.freewificonnect.activity.WifiDetailActivity;
import com.peltenor.freewificonnect.activity.WifiMapActivity;
import com.peltenor.freewificonnect.adapter.NewWifiListAdapter;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.asynctask.GetCachedImageTask;
import com.peltenor.freewificonnect.asynctask.GetPlaceFromLocationTask;
import com.peltenor.freewificonnect.asynctask.SaveImageTask;
import com.peltenor.freewificonnect.common.LocationUtils;
import com.peltenor.freewificonnect.common.Utils;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.events.CommandEnum;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.model.FreeWifiUpdateModel;
import com.peltenor.freewificonnect.model.location.Place;
import com.peltenor.freewificonnect.service.WifiConnectService;
import com.peltenor.freewificonnect.view.FreeWifiListview;
import com.peltenor.freewificonnect.view.ObservableScrollview;
import com.peltenor.freewificonnect.view.WifiItemView;
import com.peltenor.view.ButteryProgressBar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import com.peltenor.freewificonnect.constansts.AnalyticsConstants;
import com.peltenor.freewificonnect.common.IntentExtras;
import com.peltenor.freewificonnect.constansts.WifiConstants;

/**
 * Implements LocationListener itself, so the same object is passed to requestLocationUpdates and
 * later to removeUpdates in onDestroy.
 */
public class WifiHomeFragment extends Fragment implements LocationListener{

    /**
     * Cap handed to each of the three FreeWifiListview sections through setMaxVisibleCount.
     */
    private static final int MAX_ITEMS_VISIBLE_COUNT = 20;

    /**
     * One hour in milliseconds (60 * 60 * 1000 = 3,600,000), the minimum time between GPS updates
     * given to requestLocationUpdates.
     */
    private static final long MIN_TIME_BW_UPDATES = 60 * 60 * 1000;

    /**
     * Minimum distance in meters between GPS updates; requestLocationUpdates takes a float, so
     * this long is widened.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 100;

    /**
     * Ten seconds (10 * 1000 = 10,000 ms) between REFRESH posts from mRefreshHandler.
     */
    private static final int TIME_BETWEEN_WIFI_SCANS = 10 * 1000;

    private ButteryProgressBar mProgressBar = null;
    private WifiItemView mWifiItemView = null;
    private RelativeLayout imgContainer = null;
    private ImageView currentLocationImg = null;
    private TextView currentLocationName = null;
    private LinearLayout locationOffLayout = null;

    private FreeWifiListview openWifiList = null;
    private FreeWifiListview sharedWifiList = null;
    private FreeWifiListview protectedWifiList = null;

    private FloatingActionButton syncBtn = null;

    private LinearLayout noWifiFoundText = null;
    private NativeExpressAdView mAdview = null;

    private NewWifiListAdapter openWifiAdapter = null;
    private NewWifiListAdapter sharedWifiAdapter = null;
    private NewWifiListAdapter protectedWifiAdapter = null;

    private LocationManager mLocationManager = null;

    /**
     * Request code that links the requestPermissions calls to the matching branch in
     * onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 10;

    // Posts a refresh command periodically while the app is in the foreground
    private Handler mRefreshHandler = new Handler() {
        // Each message re-posts itself, which forms a loop. The loop stops once
        // HomeActivity.isAppInForeground is false or the fragment is destroyed, and onResume
        // starts it again, dropping a message still pending so that one loop runs.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // getActivity() is null once the fragment is detached, so no REFRESH is posted then,
            // but the re-post below still depends only on the foreground flag.
            if(getActivity() != null) {
                EventBus.getDefault().post(CommandEnum.REFRESH);
            }
            if(HomeActivity.isAppInForeground) {
                sendEmptyMessageDelayed(0, TIME_BETWEEN_WIFI_SCANS);
            }
            else {
                removeMessages(0);
            }
        }
    };

    /**
     * Subscribes to location when the first result is a grant; a denial, or an empty result as
     * Android delivers for a cancelled request, finishes the host activity. Only grantResults[0]
     * is read, which matches ACCESS_FINE_LOCATION because results follow the order of the
     * requested permissions array.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST: {
                if(grantResults.length > 0&& grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    subscribeToLocationUpdates();
                }
                else {
                    getActivity().finish();
                }
            }
        }
    }


    /**
     * Runs the first-launch setup, then either asks for location permission or subscribes straight
     * away; the permission answer arrives in onRequestPermissionsResult.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // On first launch, turns on the auto-connect preference and notifications, then clears the
        // first-time flag so this block runs only once.
        if(BaseApplication.isFirstTimeUser()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            prefs.edit().putBoolean(getString(R.string.wifi_auto_connect), true).apply();
            BaseApplication.setShowNotification(true);
            BaseApplication.resetFirstTimeUser();
        }

        // Permission is requested only on API 23+ when both fine and coarse are missing; holding
        // either one skips straight to subscribing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

            String[] permissions ={Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(getActivity(),
                    permissions,
                    LOCATION_PERMISSION_REQUEST);
        } else {
            subscribeToLocationUpdates();
        }
    }

    /**
     * Seeds LocationUtils with the last known GPS fix, falling back to the network fix, then
     * registers for GPS updates at most hourly or every 100 m. It checks permission again before
     * touching the location APIs, because a missing grant would make those calls throw. Any
     * exception is printed and swallowed, so the screen carries on without updates.
     */
    private void subscribeToLocationUpdates() {
        try {
            mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {

                String[] permissions ={Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION};
                ActivityCompat.requestPermissions(getActivity(),
                        permissions,
                        LOCATION_PERMISSION_REQUEST);
            } else {
                Location tempLoc = mLocationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if(tempLoc == null){
                    tempLoc = mLocationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                // The seed fix sets both the current and the advert location; onLocationChanged
                // later updates only the current one.
                if(tempLoc != null) {
                    LocationUtils.setCurrentLocation(tempLoc);
                    LocationUtils.setAdvtLocation(tempLoc);
                }

                // Only the GPS provider is subscribed, so onProviderEnabled and onProviderDisabled
                // react to GPS being switched on or off.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds the views and gives each of the three sections a title, cap, list type and new
     * adapter. It then shows the connected-network card, wires the click handlers, renders the ad
     * and fills the sections from data WiFiUtils already holds. The progress bar is shown here and
     * hidden again by fillWifiList at the end.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        mWifiItemView = (WifiItemView)view.findViewById(R.id.connected_wifi_view);
        imgContainer = (RelativeLayout) view.findViewById(R.id.location_img_container);
        currentLocationImg = (ImageView) view.findViewById(R.id.current_location_img);
        currentLocationName = (TextView) view.findViewById(R.id.current_location_name);
        locationOffLayout = (LinearLayout) view.findViewById(R.id.location_off_layout);
        TextView turnOnLocationBtn = (TextView)view.findViewById(R.id.turn_on_location_btn);

        ObservableScrollview observableScrollview =
                (ObservableScrollview)view.findViewById(R.id.scroller);
        noWifiFoundText = (LinearLayout)view.findViewById(R.id.no_wifi_found_text);
        observableScrollview.initView();

        mProgressBar = ButteryProgressBar.getInstance(getActivity());
        mProgressBar.setVisibility(View.VISIBLE);

        openWifiList = (FreeWifiListview)view.findViewById(R.id.open_wifi_list);
        openWifiList.setTitle(getString(R.string.open_wifi_title));
        openWifiList.setMaxVisibleCount(MAX_ITEMS_VISIBLE_COUNT);
        // The list type comes back through viewAllClickListener, which forwards it to
        // AllWifiActivity as the WIFI_TYPE extra.
        openWifiList.setListType(WifiConstants.KEY_OPEN_WIFI);

        sharedWifiList = (FreeWifiListview)view.findViewById(R.id.shared_wifi_list);
        sharedWifiList.setTitle(getString(R.string.shared_wifi_title));
        sharedWifiList.setMaxVisibleCount(MAX_ITEMS_VISIBLE_COUNT);
        sharedWifiList.setListType(WifiConstants.KEY_SHARED_WIFI);

        protectedWifiList = (FreeWifiListview)view.findViewById(R.id.protected_wifi_list);
        protectedWifiList.setTitle(getString(R.string.protected_wifi_title));
        protectedWifiList.setMaxVisibleCount(MAX_ITEMS_VISIBLE_COUNT);
        protectedWifiList.setListType(WifiConstants.KEY_PROTECTED_WIFI);

        syncBtn = (FloatingActionButton)view.findViewById(R.id.sync_btn);

        openWifiAdapter = new NewWifiListAdapter(getActivity());
        openWifiList.setAdapter(openWifiAdapter);

        sharedWifiAdapter = new NewWifiListAdapter(getActivity());
        sharedWifiList.setAdapter(sharedWifiAdapter);

        protectedWifiAdapter = new NewWifiListAdapter(getActivity());
        protectedWifiList.setAdapter(protectedWifiAdapter);

        openWifiList.setViewAllOnClickListener(viewAllClickListener);
        sharedWifiList.setViewAllOnClickListener(viewAllClickListener);
        protectedWifiList.setViewAllOnClickListener(viewAllClickListener);

        // Mirrors refreshConnectedWifi, except that with no connection the card keeps its inflated
        // visibility and the empty message is shown instead.
        WifiModel model = WifiConnectService.getInstance().getConnectedWifi();

        if (model != null) {
            mWifiItemView.setVisibility(View.VISIBLE);
            mWifiItemView.setName(model.getSSID());
            mWifiItemView.setState(getString(R.string.wifi_state_connected));
            // Prefer the stored model for this SSID over the one from the wifi manager
            List<WifiModel> wifiModels = WifiModel.loadFromSSID(model.getSSID());
            if(wifiModels != null && wifiModels.size() > 0) {
                WifiModel wifiModel =  wifiModels.get(0);
                mWifiItemView.setWifiModel(wifiModel);
            }
            else {
                mWifiItemView.setWifiModel(model);
            }
            noWifiFoundText.setVisibility(View.GONE);
        } else {
            noWifiFoundText.setVisibility(View.VISIBLE);
        }

        mWifiItemView.setOnButtonClickListener(mOnShareClickListener);
        mWifiItemView.setOnClickListener(mOnConnectedWifiItemClickListener);

        imgContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WifiMapActivity.class));
            }
        });
        turnOnLocationBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.CATEGORY_HOME,
                        AnalyticsConstants.ACTION_TURN_ON, AnalyticsConstants.VALUE_CLICKED);

            }
        });

        // With location on, the cached banner image and a waiting toast appear at once; the fresh
        // image comes later through renderLocationImage after the first fix.
        if(LocationUtils.hasLocationEnabled()) {
            new GetCachedImageTask(currentLocationImg)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Toast.makeText(getActivity(), R.string.location_waiting_text,
                    Toast.LENGTH_SHORT).show();
        }

        // A sync needs location on, no animation on the button, a network connection and a known
        // location. It then resets the last-download time, starts the spin and posts
        // DOWNLOAD_WIFI. onResume also starts the spin, so taps do nothing until a WIFI_DOWNLOADED
        // or ADDRESS_ERROR event, or a disabled provider, clears the animation. The tap is tracked
        // in every case.
        syncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!LocationUtils.hasLocationEnabled()) {
                    Toast.makeText(getActivity(), R.string.turn_on_location,
                            Toast.LENGTH_SHORT).show();
                } else if(syncBtn.getAnimation() == null
                        && Utils.haveNetworkConnection()){
                    if(LocationUtils.getCurrentLocation() != null) {
                        BaseApplication.resetLastDownloadedTime();
                        setRefreshActionButtonState(true);
                        EventBus.getDefault().post(CommandEnum.DOWNLOAD_WIFI);
                        Toast.makeText(getActivity(), R.string.syncing_nearby_wifi_text,
                                Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(getActivity(), R.string.no_location_text,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.CATEGORY_HOME,
                        AnalyticsConstants.ACTION_SYNC_NOW, AnalyticsConstants.VALUE_CLICKED);
            }
        });

        mAdview = (NativeExpressAdView)view.findViewById(R.id.home_ad_view);

        // The location banner is registered as the scroller's scrollable view and the ad as its
        // sticky view.
        RelativeLayout locationImgView = (RelativeLayout)view.findViewById(R.id.location_view);
        observableScrollview.setScrollableView(locationImgView);
        observableScrollview.setStickyView(mAdview);

        ((BaseActivity)getActivity()).renderAdView(mAdview);
        // Fills the sections at once from data already held, before any location update arrives.
        fillWifiList();

        return view;
    }

    /**
     * registerSticky delivers any sticky FreeWifiUpdateModel already posted as soon as the
     * fragment registers. The refresh loop is restarted after its pending message is dropped.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().registerSticky(this);
        setRefreshActionButtonState(true);
        mRefreshHandler.removeMessages(0);
        mRefreshHandler.sendEmptyMessageDelayed(0, TIME_BETWEEN_WIFI_SCANS);
    }

    /**
     * Only the EventBus subscription ends here; the refresh handler keeps posting REFRESH until
     * HomeActivity.isAppInForeground turns false or onDestroy runs.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stops the refresh loop and GPS updates, and clears the shared current location so readers of
     * LocationUtils see none after this screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mRefreshHandler.removeMessages(0);
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
        LocationUtils.setCurrentLocation(null);
    }

    /**
     * Starts or stops the rotation on the sync button; a null animation afterwards is the idle
     * state the sync click checks. Does nothing before the view exists or after the fragment
     * detaches.
     */
    public void setRefreshActionButtonState(boolean refreshing) {
        if(syncBtn != null && getActivity() != null) {
            if (refreshing) {
                syncBtn.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.rotate_animation));
            } else {
                if(syncBtn.getAnimation() != null) {
                    // reset and cancel stop the running rotation, and setAnimation(null) makes
                    // getAnimation() return null again.
                    syncBtn.getAnimation().reset();
                    syncBtn.getAnimation().cancel();
                    syncBtn.setAnimation(null);
                }
            }
        }
    }

    /**
     * Hides the progress bar, splits WiFiUtils' networks by type into the three adapters, and
     * shows each section only if its adapter has items. The empty message shows only when nothing
     * is connected and all three lists are empty. Example: one shared network and no connection
     * leaves the shared section visible, the other two gone and the message hidden.
     */
    private void fillWifiList(){
        mProgressBar.setVisibility(View.GONE);

        HashMap<String, List<WifiModel>> typeMap = WiFiUtils.getTypeBasedList();


        // These locals share names with the section view fields, so the views are reached through
        // this.
        List<WifiModel> openWifiList = typeMap.get(WifiConstants.KEY_OPEN_WIFI);
        openWifiAdapter.setData(openWifiList);
        this.openWifiList.notifyDatasetChanged();

        List<WifiModel> sharedWifiList = typeMap.get(WifiConstants.KEY_SHARED_WIFI);
        sharedWifiAdapter.setData(sharedWifiList);
        this.sharedWifiList.notifyDatasetChanged();

        List<WifiModel> protectedWifiList = typeMap.get(WifiConstants.KEY_PROTECTED_WIFI);
        protectedWifiAdapter.setData(protectedWifiList);
        this.protectedWifiList.notifyDatasetChanged();

        WifiModel connectedWifi = WifiConnectService.getInstance().getConnectedWifi();

        if(connectedWifi == null && openWifiList.isEmpty() && sharedWifiList.isEmpty()
                && protectedWifiList.isEmpty()) {
            noWifiFoundText.setVisibility(View.VISIBLE);
        }
        else {
            noWifiFoundText.setVisibility(View.GONE);
        }

        if(openWifiAdapter.getCount() > 0) {
            this.openWifiList.setVisibility(View.VISIBLE);
        }
        else {
            this.openWifiList.setVisibility(View.GONE);
        }

        if(sharedWifiAdapter.getCount() > 0) {
            this.sharedWifiList.setVisibility(View.VISIBLE);
        }
        else {
            this.sharedWifiList.setVisibility(View.GONE);
        }

        if(protectedWifiAdapter.getCount() > 0) {
            this.protectedWifiList.setVisibility(View.VISIBLE);
        }
        else {
            this.protectedWifiList.setVisibility(View.GONE);
        }
    }

    /**
     * The cases fall through. WIFI_DOWNLOADED and ADDRESS_ERROR stop the spin, refill the sections
     * and refresh the card. WIFI_ENABLED and WIFI_DISABLED refill and refresh, while
     * WIFI_CONNECTED and WIFI_DISCONNECTED only refresh the card. Any other update is ignored, and
     * EventBus calls this on the main thread because of its method name.
     */
    public void onEventMainThread(FreeWifiUpdateModel model) {
        switch (model.getWifiServiceUpdates()) {
            case WIFI_DOWNLOADED:
            case ADDRESS_ERROR:
                setRefreshActionButtonState(false);
            case WIFI_ENABLED:
            case WIFI_DISABLED:
                fillWifiList();
            case WIFI_CONNECTED:
            case WIFI_DISCONNECTED:
                refreshConnectedWifi();
                break;
        }

    }

    /**
     * The attachment check matters because events and location callbacks can arrive after detach,
     * when getString would throw. With no connection the card is hidden, but the empty message
     * stays as fillWifiList last set it.
     */
    private void refreshConnectedWifi() {
        if(getActivity() != null && isAdded()) {
            WifiModel model = WifiConnectService.getInstance().getConnectedWifi();

            if (model != null) {
                mWifiItemView.setVisibility(View.VISIBLE);
                mWifiItemView.setName(model.getSSID());
                mWifiItemView.setState(getString(R.string.wifi_state_connected));
                // Prefer the stored model for this SSID over the one from the wifi manager
                List<WifiModel> wifiModels = WifiModel.loadFromSSID(model.getSSID());
                if(wifiModels != null && wifiModels.size() > 0) {
                    WifiModel wifiModel =  wifiModels.get(0);
                    mWifiItemView.setWifiModel(wifiModel);
                }
                else {
                    mWifiItemView.setWifiModel(model);
                }
                noWifiFoundText.setVisibility(View.GONE);
            } else {
                mWifiItemView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Opens the detail screen with the SSID, MAC and CONNECTED state. The connected network is
     * read again at click time rather than taken from the card.
     */
    private View.OnClickListener mOnConnectedWifiItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WifiModel model = WifiConnectService.getInstance().getConnectedWifi();
            if(model != null) {
                Intent i = new Intent(getActivity(), WifiDetailActivity.class);
                i.putExtra(IntentExtras.EXTRA_WIFI_SSID, model.getSSID());
                i.putExtra(IntentExtras.EXTRA_MAC_ADDRESS, model.getMacAddress());
                i.putExtra(IntentExtras.EXTRA_CONNECTION_STATE, NetworkInfo.State.CONNECTED.name());
                startActivity(i);
            }

            AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.CATEGORY_HOME,
                    AnalyticsConstants.CURRENT_WIFI, AnalyticsConstants.VALUE_CLICKED);
        }
    };

    /**
     * Shows the share dialog for the WifiModel held in the clicked view's tag; finding an existing
     * "dialog" fragment keeps a second tap from stacking another one.
     */
    private View.OnClickListener mOnShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev == null) {
                // Create and show the dialog.
                ShareDialogFragment newFragment = ShareDialogFragment.newInstance((WifiModel)v.getTag());
                newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
            }

            AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.CATEGORY_HOME,
                    AnalyticsConstants.ACTION_SHARE, AnalyticsConstants.VALUE_CLICKED);

        }
    };

    /**
     * Kept in a field because Picasso holds a Target only weakly, so a local target could be
     * collected before loading ends. On success the bitmap is shown and saved in the background; a
     * failure leaves the current image in place.
     */
    private Target imgTarget = new Target() {
        @Override
        public void onPrepareLoad(Drawable drawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            if(bitmap != null) {
                if(currentLocationImg != null) {
                    currentLocationImg.setImageBitmap(bitmap);
                }
                new SaveImageTask(bitmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {

        }
    };

    /**
     * Fix kept while the provider is disabled, so onProviderEnabled can restore it.
     */
    private Location lastFetchedLocation = null;
    /**
     * First fix taken; while non-null, later location updates are ignored.
     */
    private Location currentLocation = null;

    /**
     * Acts only when no fix is held, at start or after the provider came back without a kept fix.
     * It stores the fix, looks up the place, refills the sections and renders the ad.
     */
    @Override
    public void onLocationChanged(Location location) {
        if(currentLocation == null && location != null) {
            currentLocation = location;
            LocationUtils.setCurrentLocation(location);
            renderLocationImage(location);
            fillWifiList();
            ((BaseActivity)getActivity()).renderAdView(mAdview);
        }
    }

    /**
     * Resolves the fix to a Place off the main thread, then shows its sub-admin area and loads its
     * image into imgTarget. getActivity() is checked because the task can finish after the
     * fragment detaches.
     */
    private void renderLocationImage(Location location) {
        if(location != null){
            new GetPlaceFromLocationTask(){
                @Override
                protected void onPostExecute(Place place) {
                    super.onPostExecute(place);

                    if(place != null && getActivity() != null){
                        if(currentLocationName != null && place.getAddress() != null){
                            currentLocationName.setText(place.getAddress().getSubAdminArea());
                        }

                        if(currentLocationImg != null &&
                                place.getPlaceImgUrl() != null){

                            Picasso.with(getActivity())
                                    .load(place.getPlaceImgUrl()).into(imgTarget);

                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    /**
     * Undoes onProviderDisabled: shows the banner and progress bar and restores the cached image.
     * A kept fix is reinstated and the sections and place refreshed; without one, the progress bar
     * stays until onLocationChanged calls fillWifiList on the next fix.
     */
    @Override
    public void onProviderEnabled(String s) {
        locationOffLayout.setVisibility(View.GONE);
        imgContainer.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        new GetCachedImageTask(currentLocationImg)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if(lastFetchedLocation != null) {
            currentLocation = lastFetchedLocation;
            LocationUtils.setCurrentLocation(currentLocation);
            fillWifiList();
            renderLocationImage(currentLocation);
        }
    }

    /**
     * Moves the current fix into lastFetchedLocation and clears it here and in LocationUtils. It
     * then shows the location-off prompt, stops the sync spin and refills the sections.
     */
    @Override
    public void onProviderDisabled(String s) {
        lastFetchedLocation = currentLocation;
        currentLocation = null;

        locationOffLayout.setVisibility(View.VISIBLE);
        imgContainer.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        LocationUtils.setCurrentLocation(currentLocation);
        setRefreshActionButtonState(false);
        fillWifiList();
    }

    /**
     * Shared by all three sections; listType says which was tapped and serves as both the
     * WIFI_TYPE extra and the analytics value.
     */
    private FreeWifiListview.OnViewAllClickListener viewAllClickListener
            = new FreeWifiListview.OnViewAllClickListener() {
        @Override
        public void onClick(String listType) {
            Intent i = new Intent(getActivity(), AllWifiActivity.class);
            i.putExtra(WifiConstants.WIFI_TYPE, listType);
            startActivity(i);

            AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.CATEGORY_HOME,
                    AnalyticsConstants.ACTION_VIEW_ALL, listType);
        }
    };
}
