/*
 * Holds app-wide settings and a little in-memory state as static accessors on the Application
 * subclass. Almost every setting lives in the private preferences file WIFI_SHARED_PREF, with one
 * key per value and a fixed default returned when the key is absent. Auto-connect is the
 * exception: it is read from the default preferences under a key taken from a string resource. The
 * accessors use mContext, a field not declared here, so it must be non-null before any of them
 * runs. onCreate initialises the authentication and analytics helpers and registers the lifecycle
 * callbacks that isAppInForeground relies on, while the network map and P2P address live only in
 * memory and are lost when the process ends.
 */
package com.peltenor.freewificonnect.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.peltenor.application.LibBaseApplication;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.common.AuthenticationUtils;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.model.network.NetworkDeviceModel;

import java.util.HashMap;
import java.util.List;

/**
 * Base Application class
 */
public class BaseApplication extends LibBaseApplication {
    /**
     * Kept only in memory and never persisted, so it is null until setP2pMacAddress runs in the
     * current process; reads and writes are not synchronized.
     */
    private static String p2pMacAddress;
    /**
     * These strings are the actual key names stored on disk, so renaming one makes existing users'
     * saved value unreachable and the getter fall back to its default.
     */
    private static final String FIRST_TIME_USER = "FIRST_TIME_USER";
    private static final String LAST_UPLOADED = "LAST_UPLOADED";
    private static final String LAST_DOWNLOADED = "LAST_DOWNLOADED";
    private static final String LAST_SAVED = "LAST_SAVED";
    private static final String LAST_NOTIFICATION_SWIPED = "LAST_NOTIFICATION_SWIPED";
    private static final String BLOCKED_USER_PREFERENCE = "BLOCKED_USER_PREFERENCE";
    /**
     * Name of the private preferences file that every accessor below uses, except
     * shouldAutoConnect.
     */
    private static final String WIFI_SHARED_PREF = "WIFI_SHARED_PREF";
    private static final String UPLOADED_ON_NEW_SERVER = "UPLOADED_ON_NEW_SERVER";
    private static final String SHOW_NOTIFICATION = "SHOW_NOTIFICATION";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String HOTSPOT_NAME = "hotspot_name";
    private static final String HOTSPOT_PASSWORD = "hotspot_password";
    private static final String HOTSPOT_SECURITY = "hotspot_security";
    private static final String AUTO_TURN_OFF_TIME = "auto_turn_off_time";
    private static final String SLEEP_ON_TIME = "sleep_on_time";
    private static final String SLEEP_OFF_TIME = "sleep_off_time";
    private static final String SLEEP_MODE_ENABLED = "sleep_mode_enabled";
    private static final String SLEEP_MODE_ACTIVATED = "sleep_mode_activated";
    private static final String LOW_BATTERY_MODE_ENABLED = "low_battery_mode_enabled";
    private static final String WIFI_DISABLED_SMARTLY = "wifi_disabled_smartly";


    /**
     * Maps a wifi name to its device list. Being static, it outlives activities but not the
     * process, and as a plain HashMap it is not safe for concurrent access from several threads.
     */
    private static HashMap<String, List<NetworkDeviceModel>> networkMap = new HashMap<>();

    public static String getP2pMacAddress() {
        return p2pMacAddress;
    }

    public static void setP2pMacAddress(String p2pMacAddress) {
        BaseApplication.p2pMacAddress = p2pMacAddress;
    }



    /**
     * Reads the default preferences rather than WIFI_SHARED_PREF, keyed by a string resource. It
     * returns true when nothing is stored, so auto-connect is on for a fresh install.
     */
    public static boolean shouldAutoConnect(){
        SharedPreferences savedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return savedPref.getBoolean(mContext.getString(R.string.wifi_auto_connect),true);
    }

    /**
     * Only one SSID is kept, so each call overwrites the previous one. commit writes synchronously
     * on the calling thread, and its success result is ignored here.
     */
    public static void blockUserPreference(String ssid) {
        SharedPreferences pref = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(BLOCKED_USER_PREFERENCE, ssid);
        edit.commit();
    }

    /**
     * Returns null when no SSID has been blocked.
     */
    public static String getBlockedUserPreference() {
        return mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE).getString(BLOCKED_USER_PREFERENCE, null);
    }


    /**
     * Returns 0 when no upload was recorded, so a caller computing now minus this value gets the
     * whole epoch time in milliseconds as the elapsed time.
     */
    public static long getLastUploadedTime() {
        return mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE).getLong(LAST_UPLOADED,0);
    }

    /**
     * Stores wall-clock milliseconds, so changing the device clock shifts any later elapsed-time
     * comparison.
     */
    public static void setCurrentTimeAsLastUploadedTime() {
        SharedPreferences pref = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        pref.edit().putLong(LAST_UPLOADED, currentTime).commit();
    }

    /**
     * Returns 0 if the notification has never been swiped.
     */
    public static long getLastNotiSwipedTime() {
        return mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE).getLong(LAST_NOTIFICATION_SWIPED, 0);
    }

    public static void setCurrentTimeAsLastNotiSwipedTime() {
        SharedPreferences pref = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        pref.edit().putLong(LAST_NOTIFICATION_SWIPED, currentTime).commit();
    }

    /**
     * Pairs with resetLastDownloadedTime, which deletes this key so the getter falls back to 0.
     */
    public static void setCurrentTimeAsLastDownloadedTime() {
        SharedPreferences pref = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        pref.edit().putLong(LAST_DOWNLOADED, currentTime).commit();
    }

    /**
     * Removes the key instead of writing 0. Readers see the same result, because
     * getLastDownloadedTime defaults to 0.
     */
    public static void resetLastDownloadedTime() {
        SharedPreferences pref = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        pref.edit().remove(LAST_DOWNLOADED).commit();
    }


    /**
     * Returns 0 if no download has been recorded.
     */
    public static long getLastDownloadedTime() {
        return mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE).getLong(LAST_DOWNLOADED, 0);
    }

    /**
     * Returns 0 until resetLastSavedTime has run once.
     */
    public static long getLastSavedTime() {
        return mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE).getLong(LAST_SAVED, 0);
    }

    /**
     * Writes the current time under LAST_SAVED instead of clearing it, so getLastSavedTime returns
     * roughly now afterwards, not 0.
     */
    public static void resetLastSavedTime() {
        SharedPreferences pref = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        pref.edit().putLong(LAST_SAVED, currentTime).commit();
    }



    /**
     * Defaults to true, and only resetFirstTimeUser writes false; no method here sets it back to
     * true.
     */
    public static boolean isFirstTimeUser() {
        return mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE).getBoolean(FIRST_TIME_USER, true);
    }

    public static void resetFirstTimeUser() {
        SharedPreferences pref = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        pref.edit().putBoolean(FIRST_TIME_USER, false).commit();
    }

    /**
     * Notifications count as enabled until setShowNotification(false) is stored.
     */
    public static boolean isShowNotification() {
        return mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE).getBoolean(SHOW_NOTIFICATION, true);
    }

    public static void setShowNotification(boolean showNotification) {
        SharedPreferences pref = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        pref.edit().putBoolean(SHOW_NOTIFICATION, showNotification).commit();
    }

    public static boolean hasUploadedOnNewServer() {
        return mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE).getBoolean(UPLOADED_ON_NEW_SERVER, false);
    }

    /**
     * Unlike the other setters, this uses apply: the in-memory value is visible to
     * hasUploadedOnNewServer at once, while the disk write happens asynchronously.
     */
    public static void setUploadedOnNewServer(boolean uploaded) {
        SharedPreferences pref = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        pref.edit().putBoolean(UPLOADED_ON_NEW_SERVER,uploaded).apply();
    }

    /**
     * Delegates to ApplicationLifecycleManager, whose instance is registered for activity
     * callbacks in onCreate.
     */
    public static boolean isAppInForeground() {
        return ApplicationLifecycleManager.isAppInForeground();
    }

    /**
     * Returns null when no country code has been saved.
     */
    public static String getCountryCode() {
        return mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE).getString(KEY_COUNTRY_CODE, null);
    }

    public static void setCountryCode(String countryCode) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_COUNTRY_CODE, countryCode);
        editor.commit();
    }

    public static void setHotspotName(String ssid) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(HOTSPOT_NAME, ssid);
        editor.commit();
    }

    /**
     * Falls back to Build.MODEL when no name is saved, so the first-run hotspot name is the
     * device's model string.
     */
    public static String getHotspotName() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getString(HOTSPOT_NAME, Build.MODEL);
    }

    public static void setHotspotSecurity(boolean isSecured) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(HOTSPOT_SECURITY, isSecured);
        editor.commit();
    }

    /**
     * Defaults to false (unsecured) until setHotspotSecurity stores a value.
     */
    public static boolean getHotspotSecurity() {
        return mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE).getBoolean(HOTSPOT_SECURITY, false);
    }

    public static void setHotspotPassword(String password) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(HOTSPOT_PASSWORD, password);
        editor.commit();
    }

    /**
     * Falls back to the default_password string resource, looked up through getAppContext() rather
     * than mContext.
     */
    public static String getHotspotPassword() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getString(HOTSPOT_PASSWORD, getAppContext().getString(R.string.default_password));
    }

    /**
     * Returns 0 when unset. The unit is whatever the caller stored; this class only saves and
     * returns the long.
     */
    public static void setAutoTurnOffTime(long time) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(AUTO_TURN_OFF_TIME, time);
        editor.commit();
    }

    public static long getAutoTurnOffTime() {
        return mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE).getLong(AUTO_TURN_OFF_TIME, 0);
    }

    /**
     * Stored unchanged as a long; getSleepOnTime returns 0 when unset.
     */
    public static void setSleepOnTime(long time) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(SLEEP_ON_TIME, time);
        editor.commit();
    }

    public static long getSleepOnTime() {
        return mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE).getLong(SLEEP_ON_TIME, 0);
    }

    /**
     * Stored unchanged as a long; getSleepOffTime returns 0 when unset.
     */
    public static void setSleepOffTime(long time) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(SLEEP_OFF_TIME, time);
        editor.commit();
    }

    public static long getSleepOffTime() {
        return mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE).getLong(SLEEP_OFF_TIME, 0);
    }

    /**
     * Enabled and activated are separate keys: setting this does not change SLEEP_MODE_ACTIVATED,
     * and each must be written on its own.
     */
    public static void setSleepModeEnabled(boolean enabled) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SLEEP_MODE_ENABLED, enabled);
        editor.commit();
    }

    public static boolean isSleepModeEnabled() {
        return mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE).getBoolean(SLEEP_MODE_ENABLED, false);
    }

    /**
     * Returns false until setSleepModeActivated(true) is stored, whatever isSleepModeEnabled
     * returns.
     */
    public static boolean isSleepModeActivated() {
        return mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE).getBoolean(SLEEP_MODE_ACTIVATED, false);
    }

    public static void setSleepModeActivated(boolean enabled) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SLEEP_MODE_ACTIVATED, enabled);
        editor.commit();
    }


    /**
     * Defaults to false when never set.
     */
    public static boolean isLowBatteryModeEnabled() {
        return mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE).getBoolean(LOW_BATTERY_MODE_ENABLED, false);
    }

    public static void setLowBatteryModeEnabled(boolean enabled) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(LOW_BATTERY_MODE_ENABLED, enabled);
        editor.commit();
    }

    /**
     * Defaults to false until setWifiDisabledSmartly(true) is stored.
     */
    public static boolean isWifiDisabledSmartly() {
        return mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE).getBoolean(WIFI_DISABLED_SMARTLY, false);
    }

    public static void setWifiDisabledSmartly(boolean enabled) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(WIFI_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(WIFI_DISABLED_SMARTLY, enabled);
        editor.commit();
    }


    /**
     * super.onCreate runs first, then both helpers are initialised with the application context,
     * which outlives any activity. The lifecycle callbacks are then registered once for every
     * activity in the process.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AuthenticationUtils.init(getApplicationContext());
        AnalyticsHelper.init(getApplicationContext());

        registerActivityLifecycleCallbacks(new ApplicationLifecycleManager());

    }

    /**
     * Replaces any list already stored under the same name. The list is kept by reference, so
     * later changes the caller makes to it show up in getDevices.
     */
    public static void addDevicesToMap(String wifiName, List<NetworkDeviceModel> deviceList){
        networkMap.put(wifiName,deviceList);
    }
    /**
     * Returns null for a name never passed to addDevicesToMap, or for one stored with a null list.
     */
    public static List<NetworkDeviceModel> getDevices(String wifiName){
        return networkMap.get(wifiName);
    }







}
