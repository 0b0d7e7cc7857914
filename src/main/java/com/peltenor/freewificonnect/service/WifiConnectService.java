/*
 * Background Android service that follows Wi-Fi state, turns scan results and stored or downloaded
 * network records into sorted lists, and reports state changes over EventBus. A receiver
 * registered in onCreate calls the listener methods here. onScanResult passes configured networks,
 * scan results and, when a location is known, stored networks with their distance to two
 * background list-building tasks, which call back the three prepared methods, onBestWifiFound and
 * onWifiResult. The prepared callbacks sort the lists, take the connected network out into
 * mConnectedWifi, and put the rest in ApplicationCache. They may also save scanned networks with
 * the current location or start a server upload and download, each throttled by a stored
 * timestamp.
 */
package com.peltenor.freewificonnect.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.HomeActivity;
import com.peltenor.freewificonnect.activity.toolbox.WifiHotspotActivity;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.asynctask.ConstructAllWifiListTask;
import com.peltenor.freewificonnect.asynctask.ConstructInRangeWifiListTask;
import com.peltenor.freewificonnect.common.ApplicationCache;
import com.peltenor.freewificonnect.common.Utils;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;
import com.peltenor.freewificonnect.common.enums.NotificationEnum;
import com.peltenor.freewificonnect.communication.FreeWifiManager;
import com.peltenor.freewificonnect.dao.DaoHelper;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.events.CommandEnum;
import com.peltenor.freewificonnect.helper.hotspotutils.WifiApManager;
import com.peltenor.freewificonnect.interfaces.OnWifiPrepareListener;
import com.peltenor.freewificonnect.interfaces.ServerResponseListener;
import com.peltenor.freewificonnect.interfaces.WifiConfigurationChangeListener;
import com.peltenor.freewificonnect.model.FreeWifiUpdateModel;
import com.peltenor.freewificonnect.model.FreeWifiUpdateModel.WifiServiceUpdates;
import com.peltenor.freewificonnect.model.WifiParams;
import com.peltenor.freewificonnect.receiver.NotificationCancelledReceiver;
import com.peltenor.freewificonnect.receiver.WifiConfigurationChangeReceiver;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.peltenor.freewificonnect.common.IntentExtras;

/**
 * Implements both listener interfaces, so the Wi-Fi receiver and the list-building tasks report
 * back to the same object that holds the cached connection and task references.
 */
public class WifiConnectService extends Service implements WifiConfigurationChangeListener, OnWifiPrepareListener {

    private static final String LOGGER_TAG = WifiConnectService.class.getSimpleName();
    /**
     * getConnectedWifi treats a connection whose reported SSID equals this value or NONE as having
     * no usable name, and returns null for it.
     */
    private static final String SSID_HEX = "0x";
    public static final String NONE = "<unknown ssid>";
    /**
     * Minimum gap between database saves of scanned networks, checked against
     * BaseApplication.getLastSavedTime in the three prepared callbacks.
     */
    private static final long MILIS_IN_5_SECONDS = 5000;
    /**
     * 5 * 24 * 3600 * 1000 = 432,000,000 ms. Download and upload are skipped until this much time
     * has passed since their last stamp.
     */
    private static final long MILIS_IN_5_DAYS = 432000000;
    /**
     * 3 * 3600 * 1000 = 10,800,000 ms, counted by showNotification from the last time the user
     * swiped the scan notification away.
     */
    private static final long NOTIFICATION_CANCEL_TIMEOUT = 10800000; // 3 Hours.
    private static final int NOTIFICATION_ID = 0;
    /**
     * A separate ID, so the hotspot notification and the scan notification never replace each
     * other. It also serves as the request code of the hotspot PendingIntent.
     */
    private static final int HOTSPOT_NOTIFICATION_ID = 2;
    /**
     * Replaced by the framework-created instance in onCreate, so only the started service is
     * returned after that point.
     */
    private static WifiConnectService sInstance = new WifiConnectService();
    /**
     * Static and volatile so worker threads and every caller see the latest fix. It gates
     * downloads, distance queries, database saves and the scan notification.
     */
    private static volatile Location sLocation = null;
    private static volatile Location sAdvtLocation = null;
    private Address mAddress = null;
    private WifiManager mWifiManager = null;
    private Handler mDownloadWifiHandler = new Handler();
    /**
     * Cached connected network, returned by getConnectedWifi while the SSID is unchanged and a
     * capability is set. The prepared callbacks replace it with the matching entry from their
     * lists.
     */
    private WifiModel mConnectedWifi = null;
    /**
     * Stops showNotification from posting again while its notification is up. cancelNotification
     * and onStartCommand clear it.
     */
    private boolean mShowingNotification = false;
    /**
     * Each task reference is kept so that a new task starts only when none exists or the previous
     * one has FINISHED. A scan that arrives while a task is still running is dropped for that
     * task.
     */
    private ConstructAllWifiListTask mConstructAllWifiListTask = null;
    private ConstructInRangeWifiListTask mConstructScannedWifiListTask = null;

    /**
     * Returns the service instance.
     *
     * @return the last created service instance
     */
    public static WifiConnectService getInstance() {
        return sInstance;
    }

    public Location getCurrentLocation() {
        return sLocation;
    }

    /**
     * Each new location immediately runs the download check. A null location clears the downloaded
     * caches instead.
     */
    public void setCurrentLocation(Location location) {
        sLocation = location;
        downloadWifiDetailsFromServer();
    }

    /**
     * With a location, the check is posted to mDownloadWifiHandler and downloads only when the
     * stamp is old enough. For example, with a last download at T, it runs only once the time is
     * past T + 432,000,000. Without a location, it empties the three downloaded lists and posts a
     * sticky WIFI_DOWNLOADED so that list screens redraw.
     */
    private void downloadWifiDetailsFromServer() {
        if (sLocation != null) {
            mDownloadWifiHandler.post(new Runnable() {
                @Override
                public void run() {
                    long lastDownloadedTime = BaseApplication.getLastDownloadedTime();
                    if (lastDownloadedTime + MILIS_IN_5_DAYS < System.currentTimeMillis()) {
                        // Both onSuccess and onError of mDownloadResponseListener restamp the
                        // time, so a failed download also waits the full five days.
                        FreeWifiManager.downloadWifiDetails(sLocation, mDownloadResponseListener);
                    }
                }
            });
        } else {
            ApplicationCache.getInstance().put(ApplicationCache.KEY_FREE_DOWNLOADED_WIFI, null);
            ApplicationCache.getInstance().put(ApplicationCache.KEY_SECURED_DOWNLOADED_WIFI, null);
            ApplicationCache.getInstance().put(ApplicationCache.KEY_SHARED_DOWNLOADED_WIFI, null);
            EventBus.getDefault().postSticky(new FreeWifiUpdateModel(WifiServiceUpdates.WIFI_DOWNLOADED));
        }
    }

    public Address getCurrentAddress() {
        return mAddress;
    }

    public Location getAdvtLocation() {
        return sAdvtLocation;
    }

    /**
     * A null value is ignored, so the last non-null advert location is kept.
     */
    public void setAdvtLocation(Location advtLocation) {
        if (advtLocation != null) {
            sAdvtLocation = advtLocation;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The initial state is posted non-sticky, so only subscribers already registered receive
        // it.
        if (mWifiManager.isWifiEnabled()) {
            EventBus.getDefault().post(new FreeWifiUpdateModel(WifiServiceUpdates.WIFI_ENABLED));
        } else {
            EventBus.getDefault().post(new FreeWifiUpdateModel(WifiServiceUpdates.WIFI_DISABLED));
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiConfigurationChangeReceiver.CONFIGURED_NETWORKS_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The same receiver is fetched again through WifiConfigurationChangeReceiver.getInstance
        // in onDestroy to unregister it, so the two calls must stay paired.
        registerReceiver(WifiConfigurationChangeReceiver.newInstance(this), intentFilter);
        // The sticky registration delivers any CommandEnum or NotificationEnum already posted
        // sticky to the onEventMainThread handlers straight away.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Re-posts the current connection state as a sticky event on every start, so late
        // subscribers get it. A start (NotificationCancelledReceiver's on a swipe) also ends the
        // showing state, so the notification may come back once the swipe timeout has passed.
        mShowingNotification = false;
        WifiModel wifiModel = getConnectedWifi();
        if (wifiModel == null) {
            EventBus.getDefault().postSticky(new FreeWifiUpdateModel(WifiServiceUpdates.WIFI_DISCONNECTED));
        } else {
            EventBus.getDefault().postSticky(new FreeWifiUpdateModel(WifiServiceUpdates.WIFI_CONNECTED, wifiModel));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null unless the manager is set, Wi-Fi is connected, the SSID is usable, and the
     * network appears in the latest scan results. SSIDs are compared without quotes, so a reported
     * "\"Cafe\"" is matched against a scanned Cafe.
     */
    public WifiModel getConnectedWifi() {
        if (mWifiManager != null) {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi.isConnected()) {
                WifiInfo wifi = mWifiManager.getConnectionInfo();
                if (wifi != null && wifi.getSSID() != null && !wifi.getSSID().equals(SSID_HEX) && !wifi.getSSID().equals(NONE)) {
                    String connectedWifi = wifi.getSSID().replace("\"", "");
                    // The cached model is reused only for the same SSID with a capability set.
                    // Otherwise it is rebuilt from the scan list.
                    if (mConnectedWifi != null && connectedWifi.equals(mConnectedWifi.getSSID()) && mConnectedWifi.getCapability() != null) {
                        return mConnectedWifi;
                    } else {
                        List<ScanResult> scannedList = mWifiManager.getScanResults();
                        if (scannedList != null && scannedList.size() > 0) {
                            for (ScanResult scannedWifi : scannedList) {
                                // Matching is by SSID only, so when several access points share a
                                // name, the first in the scan list supplies the BSSID and level.
                                if (scannedWifi.SSID != null && !scannedWifi.SSID.isEmpty() && connectedWifi.equals(scannedWifi.SSID.replace("\"", ""))) {
                                    mConnectedWifi = new WifiModel();
                                    mConnectedWifi.setSSID(scannedWifi.SSID.replace("\"", ""));
                                    mConnectedWifi.setMacAddress(scannedWifi.BSSID);
                                    mConnectedWifi.setLevel(scannedWifi.level);
                                    mConnectedWifi.setScanned(true);
                                    String capabilities = scannedWifi.capabilities;
                                    // The raw capabilities string from the scan is mapped by
                                    // Utils.getSecurity, and the enum name is what gets stored on
                                    // the model.
                                    NetworkCapabilityEnum capability = Utils.getSecurity(capabilities);
                                    mConnectedWifi.setCapability(capability.name());
                                    return mConnectedWifi;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration from onCreate before the database is closed and the EventBus
        // subscription is dropped.
        unregisterReceiver(WifiConfigurationChangeReceiver.getInstance());
        DaoHelper.closeDb();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * The service is only started, never bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Clears the scanned caches and posts a sticky WIFI_DOWNLOADED so list screens redraw with
     * them empty, then announces WIFI_DISABLED.
     */
    @Override
    public void onWifiDisabled() {
        Log.i(LOGGER_TAG, "onWifiDisabled ");
        ApplicationCache.getInstance().put(ApplicationCache.KEY_FREE_SCANNED_WIFI, null);
        ApplicationCache.getInstance().put(ApplicationCache.KEY_SECURED_SCANNED_WIFI, null);
        ApplicationCache.getInstance().put(ApplicationCache.KEY_SHARED_SCANNED_WIFI, null);
        EventBus.getDefault().postSticky(new FreeWifiUpdateModel(WifiServiceUpdates.WIFI_DOWNLOADED));
        EventBus.getDefault().post(new FreeWifiUpdateModel(WifiServiceUpdates.WIFI_DISABLED));
    }

    @Override
    public void onWifiEnabled() {
        Log.i(LOGGER_TAG, "onWifiEnabled ");
        EventBus.getDefault().post(new FreeWifiUpdateModel(WifiServiceUpdates.WIFI_ENABLED));
    }

    @Override
    public void onLinkConfigurationChanged() {
        Log.i(LOGGER_TAG, "onLinkConfigurationChanged ");
    }

    /**
     * The in-range task runs only while Wi-Fi is on. The all-networks task runs either way, so
     * with Wi-Fi off it receives only the stored list, and even that only when a location is
     * known.
     */
    @Override
    public void onScanResult() {
        Log.i(LOGGER_TAG, "onScanResult ");
        WifiParams wifiInput = new WifiParams();
        if (mWifiManager.isWifiEnabled()) {
            wifiInput.setConfigurationList(mWifiManager.getConfiguredNetworks());
            wifiInput.setScannedList(mWifiManager.getScanResults());
            if (mConstructScannedWifiListTask == null || mConstructScannedWifiListTask.getStatus() == AsyncTask.Status.FINISHED) {
                mConstructScannedWifiListTask = new ConstructInRangeWifiListTask(wifiInput, this);
                mConstructScannedWifiListTask.execute();
            }
        }
        if (sLocation != null) {
            // Stored networks are loaded with their distance from the current location for the
            // all-networks task.
            List<WifiModel> savedWifiModels = WifiModel.loadAllWifiWithDistance(sLocation.getLatitude(), sLocation.getLongitude());
            wifiInput.setDownloadedList(savedWifiModels);
        }
        if (mConstructAllWifiListTask == null || mConstructAllWifiListTask.getStatus() == AsyncTask.Status.FINISHED) {
            mConstructAllWifiListTask = new ConstructAllWifiListTask(wifiInput, this);
            mConstructAllWifiListTask.execute();
        }
    }

    @Override
    public void onConfiguredNetworkChange() {
        Log.i(LOGGER_TAG, "onConfiguredNetworkChange ");
    }

    @Override
    public void onSupplicantStateChange(NetworkInfo.DetailedState detailedState) {
        Log.i(LOGGER_TAG, "onSupplicantStateChange " + detailedState.name());
        // Passes the detailed state by name, so subscribers compare strings rather than the enum.
        EventBus.getDefault().post(new FreeWifiUpdateModel(WifiServiceUpdates.WIFI_SUPPLICANT_STATE_CHANGE, detailedState.name()));
    }

    @Override
    public void onDisconnected() {
        Log.i(LOGGER_TAG, "onDisconnected ");
        EventBus.getDefault().postSticky(new FreeWifiUpdateModel(WifiServiceUpdates.WIFI_DISCONNECTED));
    }

    @Override
    public void onConnected(String bssId) {
        Log.i(LOGGER_TAG, "onConnected " + bssId);
        // Unlike onStartCommand, this sticky event carries no WifiModel.
        EventBus.getDefault().postSticky(new FreeWifiUpdateModel(WifiServiceUpdates.WIFI_CONNECTED));
    }

    /**
     * EventBus calls this on the main thread. DOWNLOAD_WIFI still goes through the five-day check,
     * and REFRESH rebuilds the lists from the current scan results without starting a new scan.
     */
    public void onEventMainThread(CommandEnum eventsEnum) {
        Log.i(LOGGER_TAG, "onEventMainThread " + eventsEnum.name());
        if (eventsEnum == CommandEnum.DOWNLOAD_WIFI) {
            downloadWifiDetailsFromServer();
        } else if (eventsEnum == CommandEnum.REFRESH) {
            onScanResult();
        }
    }

    /**
     * Ongoing notification while the hotspot is on, with the auto turn-off time when one is set;
     * removed when the hotspot is off or on CANCEL_NOTIFICATION.
     */
    public void onEventMainThread(NotificationEnum notificationEnum) {
        Log.i(LOGGER_TAG, "onEventMainThread " + notificationEnum.name());
        NotificationManagerCompat notiManager = NotificationManagerCompat.from(this);
        // The hotspot is checked again here, so a SHOW request that arrives after the hotspot was
        // turned off removes the notification instead.
        if (notificationEnum == NotificationEnum.SHOW_HOTSPOT_NOTIFICATION && new WifiApManager(this).isWifiApEnabled()) {
            String text = BaseApplication.getHotspotName();
            long turnOffTime = BaseApplication.getAutoTurnOffTime();
            // The turn-off time replaces the hotspot name only while it lies in the future. A past
            // or unset time leaves the name as the text.
            if (turnOffTime > System.currentTimeMillis()) {
                text = getString(R.string.hotspot_turns_off_at, DateUtils.formatDateTime(this, turnOffTime, DateUtils.FORMAT_SHOW_TIME));
            }
            PendingIntent pIntent = PendingIntent.getActivity(this, HOTSPOT_NOTIFICATION_ID, new Intent(this, WifiHotspotActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.tool_hotspot_title))
                    .setContentText(text)
                    .setSmallIcon(R.drawable.ic_wifi_hotspot)
                    .setContentIntent(pIntent)
                    .setOngoing(true);
            notiManager.notify(HOTSPOT_NOTIFICATION_ID, builder.build());
        } else {
            notiManager.cancel(HOTSPOT_NOTIFICATION_ID);
        }
    }

    @Override
    public void onFreeWifiPrepared(List<WifiModel> scannedWifiModels, List<WifiModel> downlodedWifiModels) {
        long lastSavedTime = BaseApplication.getLastSavedTime();
        long lastUploadedTime = BaseApplication.getLastUploadedTime();
        if ((lastUploadedTime + MILIS_IN_5_DAYS < System.currentTimeMillis()) || !BaseApplication.hasUploadedOnNewServer()) {
            FreeWifiManager.uploadWifiDetailsToServer(mUploadResponseListener);
        }
        downloadWifiDetailsFromServer();
        // Collections.sort uses the natural order of WifiModel, so the cached lists come out in
        // that order.
        Collections.sort(scannedWifiModels);
        Collections.sort(downlodedWifiModels);
        // Saving needs both a gap of more than 5,000 ms since the last save and the app in the
        // foreground. For example, a save at T blocks saves until T + 5,000.
        if ((lastSavedTime + MILIS_IN_5_SECONDS < System.currentTimeMillis()) && BaseApplication.isAppInForeground()) {
            startWifiUpdateRunnable(scannedWifiModels);
        }
        WifiModel connectedWifi = getConnectedWifi();
        if (connectedWifi != null) {
            // indexOf relies on WifiModel.equals to match the model built by getConnectedWifi. On
            // a match, the list entry becomes mConnectedWifi and is removed, so the cached list
            // holds only the other networks.
            int indexOf = scannedWifiModels.indexOf(connectedWifi);
            if (indexOf > -1) {
                mConnectedWifi = scannedWifiModels.get(indexOf);
                scannedWifiModels.remove(indexOf);
            }
        }
        // The free callback posts no event; its caches are read when a WIFI_DOWNLOADED event
        // arrives.
        ApplicationCache.getInstance().put(ApplicationCache.KEY_FREE_SCANNED_WIFI, scannedWifiModels);
        ApplicationCache.getInstance().put(ApplicationCache.KEY_FREE_DOWNLOADED_WIFI, downlodedWifiModels);
    }

    @Override
    public void onSecuredWifiPrepared(List<WifiModel> scannedWifiModels, List<WifiModel> downlodedWifiModels) {
        Collections.sort(scannedWifiModels);
        Collections.sort(downlodedWifiModels);
        long lastSavedTime = BaseApplication.getLastSavedTime();
        if ((lastSavedTime + MILIS_IN_5_SECONDS < System.currentTimeMillis()) && BaseApplication.isAppInForeground()) {
            startWifiUpdateRunnable(scannedWifiModels);
        }
        WifiModel connectedWifi = getConnectedWifi();
        if (connectedWifi != null) {
            int indexOf = scannedWifiModels.indexOf(connectedWifi);
            if (indexOf > -1) {
                mConnectedWifi = scannedWifiModels.get(indexOf);
                scannedWifiModels.remove(indexOf);
            }
        }
        ApplicationCache.getInstance().put(ApplicationCache.KEY_SECURED_SCANNED_WIFI, scannedWifiModels);
        ApplicationCache.getInstance().put(ApplicationCache.KEY_SECURED_DOWNLOADED_WIFI, downlodedWifiModels);
    }

    @Override
    public void onSharedWifiPrepared(List<WifiModel> scannedWifiModels, List<WifiModel> downlodedWifiModels) {
        Collections.sort(scannedWifiModels);
        Collections.sort(downlodedWifiModels);
        long lastSavedTime = BaseApplication.getLastSavedTime();
        if ((lastSavedTime + MILIS_IN_5_SECONDS < System.currentTimeMillis()) && BaseApplication.isAppInForeground()) {
            startWifiUpdateRunnable(scannedWifiModels);
        }
        WifiModel connectedWifi = getConnectedWifi();
        if (connectedWifi != null) {
            int indexOf = scannedWifiModels.indexOf(connectedWifi);
            if (indexOf > -1) {
                mConnectedWifi = scannedWifiModels.get(indexOf);
                scannedWifiModels.remove(indexOf);
            }
        }
        ApplicationCache.getInstance().put(ApplicationCache.KEY_SHARED_SCANNED_WIFI, scannedWifiModels);
        ApplicationCache.getInstance().put(ApplicationCache.KEY_SHARED_DOWNLOADED_WIFI, downlodedWifiModels);
        // Only this prepared callback posts WIFI_DOWNLOADED, telling subscribers to read all the
        // caches.
        EventBus.getDefault().postSticky(new FreeWifiUpdateModel(WifiServiceUpdates.WIFI_DOWNLOADED));
    }

    @Override
    public void onBestWifiFound(WifiModel bestFreeWifiModel) {
        // Connects only when the user's auto-connect preference is on.
        if (BaseApplication.shouldAutoConnect()) {
            WiFiUtils.connectToNetwork(mWifiManager, bestFreeWifiModel);
        }
    }

    @Override
    public void onWifiResult(int freeWifi, int sharedWifi) {
        // Shows only with no location, no connection, auto-connect on and at least one network.
        // For example, free 0 and shared 2 shows it; any failed condition cancels it.
        if (sLocation == null && getConnectedWifi() == null && BaseApplication.shouldAutoConnect() && (freeWifi + sharedWifi) > 0) {
            showNotification(freeWifi, sharedWifi);
        } else {
            cancelNotification();
        }
    }

    private void showNotification(int freeWifi, int sharedWifi) {
        // For example, a swipe at T blocks the notification until T + 10,800,000, and the setting
        // and mShowingNotification must allow it as well.
        if (BaseApplication.isShowNotification() && System.currentTimeMillis() >= (BaseApplication.getLastNotiSwipedTime() + NOTIFICATION_CANCEL_TIMEOUT) && !mShowingNotification) {
            Intent intent = new Intent(this, HomeActivity.class);
            // The extra chooses which HomeActivity screen opens: the free list when any free
            // network exists, otherwise the other screen.
            if (freeWifi > 0) {
                intent.putExtra(IntentExtras.EXTRA_TARGET_SCREEN_FREE, true);
            } else {
                intent.putExtra(IntentExtras.EXTRA_TARGET_SCREEN_FREE, false);
            }
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent delIntent = new Intent(this, NotificationCancelledReceiver.class);
            // The delete intent fires when the user swipes the notification away, which reaches
            // NotificationCancelledReceiver.
            PendingIntent delPenIntent = PendingIntent.getBroadcast(this, 0, delIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            StringBuilder freeWifiAvailable = new StringBuilder();
            // The two strings are joined without any added separator. For 3 free and 2 shared,
            // both texts appear back to back.
            if (freeWifi > 0) {
                freeWifiAvailable.append(getString(R.string.free_wifi_available_text, freeWifi));
            }
            if (sharedWifi > 0) {
                freeWifiAvailable.append(getString(R.string.shared_wifi_available_text, sharedWifi));
            }
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle(getString(R.string.notification_content_title))
                            .setContentText(freeWifiAvailable.toString())
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                            .setContentIntent(pIntent)
                            .setDeleteIntent(delPenIntent)
                            .setOnlyAlertOnce(true)
                            .setSound(null)
                            .setAutoCancel(true);

            Notification notification;
            // build() is used on Jelly Bean and later; older releases use getNotification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = mBuilder.build();
            } else {
                notification = mBuilder.getNotification();
            }
            // Overwrites the builder's defaults with vibration only, alongside the sound set to
            // null above.
            notification.defaults = Notification.DEFAULT_VIBRATE;
            NotificationManagerCompat notiManager = NotificationManagerCompat.from(this);
            notiManager.notify(NOTIFICATION_ID, notification);
            mShowingNotification = true;
        }
    }

    private void cancelNotification() {
        NotificationManagerCompat notiManager = NotificationManagerCompat.from(this);
        notiManager.cancel(NOTIFICATION_ID);
        mShowingNotification = false;
    }

    /**
     * The location and list are copied before the thread starts, so later changes to either do not
     * affect the save. Without a location, nothing is saved and the stamp is not reset.
     */
    private void startWifiUpdateRunnable(final List<WifiModel> wifiList) {
        if (sLocation != null) {
            final Location lastLocation = new Location(sLocation);
            final List<WifiModel> models = new ArrayList<>(wifiList);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (WifiModel wifiModel : models) {
                        wifiModel.setLatitude(lastLocation.getLatitude());
                        wifiModel.setLongitude(lastLocation.getLongitude());
                        wifiModel.insert();
                    }
                    // The stamp is set only after all inserts finish, so the 5-second gate counts
                    // from the end of a save.
                    BaseApplication.resetLastSavedTime();
                }
            }).start();
        }
    }

    /**
     * Serves both the Wi-Fi download and address lookups, which arrive through the two onSuccess
     * overloads.
     */
    private ServerResponseListener mDownloadResponseListener = new ServerResponseListener() {

        @Override
        public void onSuccess(final List<WifiModel> wifiModels) {
            // The stamp is set even for an empty result, so the next download still waits five
            // days.
            BaseApplication.setCurrentTimeAsLastDownloadedTime();
            if (wifiModels != null && wifiModels.size() > 0) {
                Log.i(WifiConnectService.class.getSimpleName(), "WifiList From Server DB " + wifiModels.size());
                Context context = BaseApplication.getAppContext();
                Toast.makeText(context, context.getString(R.string.wifi_downloaded, wifiModels.size()), Toast.LENGTH_LONG).show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (WifiModel wifiModel : wifiModels) {
                            Log.i(WifiConnectService.class.getSimpleName(), "Downloaded Wifi " + wifiModel.getSSID() + " from " + wifiModel.getLocalityName());
                            // Each downloaded row is flagged as already on the server before it is
                            // inserted, off the calling thread.
                            wifiModel.setUploadedOnServer(true);
                            wifiModel.insert();
                        }
                    }
                }).start();
            }
        }

        @Override
        public void onSuccess(Object object) {
            // Only an Address result is kept, and getCurrentAddress returns it.
            if (object instanceof Address) {
                mAddress = (Address) object;
            }
        }

        @Override
        public void onError() {
            // The error is stamped like a success and reported through a sticky ADDRESS_ERROR
            // event.
            BaseApplication.setCurrentTimeAsLastDownloadedTime();
            EventBus.getDefault().postSticky(new FreeWifiUpdateModel(WifiServiceUpdates.ADDRESS_ERROR));
        }

    };

    private ServerResponseListener mUploadResponseListener = new ServerResponseListener() {

        @Override
        public void onSuccess(List<WifiModel> wifiModelsList) {
            // A successful upload marks the new server as done, so onFreeWifiPrepared then waits
            // only for the five-day gap.
            BaseApplication.setUploadedOnNewServer(true);
            BaseApplication.setCurrentTimeAsLastUploadedTime();
        }

        @Override
        public void onSuccess(Object object) {
        }

        @Override
        public void onError() {
            // A failed upload restamps the time without setting the new-server flag, so
            // onFreeWifiPrepared still tries again on its next call.
            BaseApplication.setCurrentTimeAsLastUploadedTime();
        }

    };

}
