/*
 * A process-wide key-value store: one lazily created instance fronts a static HashMap, and the
 * KEY_ constants name the cached scanned and downloaded Wi-Fi lists.
 */
package com.peltenor.freewificonnect.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for caching objects in-application
 */
public class ApplicationCache {

    public static final String KEY_FREE_SCANNED_WIFI = "free_scanned_wifi";
    public static final String KEY_SECURED_SCANNED_WIFI = "secured_scanned_wifi";
    public static final String KEY_SHARED_SCANNED_WIFI = "shared_scanned_wifi";
    public static final String KEY_FREE_DOWNLOADED_WIFI = "free_downloaded_wifi";
    public static final String KEY_SECURED_DOWNLOADED_WIFI = "secured_downloaded_wifi";
    public static final String KEY_SHARED_DOWNLOADED_WIFI = "shared_downloaded_wifi";
    private static ApplicationCache mAppCache = null;
    /**
     * Static, so the contents are shared by every caller for as long as the class stays loaded.
     */
    private static Map<String, Object> mCacheMap = new HashMap<>();

    /**
     * Creates the instance on the first call, without locking.
     */
    public static ApplicationCache getInstance() {
        if (mAppCache == null) {
            mAppCache = new ApplicationCache();
        }
        return mAppCache;
    }

    private ApplicationCache() {
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void put(String key, Object object) {
        mCacheMap.put(key, object);
    }

    /**
     * Returns null for a missing key; callers cast the Object themselves.
     */
    public Object get(String key) {
        return mCacheMap.get(key);
    }

    public void clear() {
        mCacheMap.clear();
    }

}
