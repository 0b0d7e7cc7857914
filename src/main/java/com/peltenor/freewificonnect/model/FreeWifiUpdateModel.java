/*
 * Pairs an update kind from the nested enum with an optional payload of any type. This lets one
 * message type carry on/off, connection, supplicant, download and error notices. The one-argument
 * constructor leaves the payload null.
 */
package com.peltenor.freewificonnect.model;

public class FreeWifiUpdateModel {

    public Object getData() {
        return data;
    }

    /**
     * Untyped, so readers must cast it according to the update kind, and it may be null.
     */
    private Object data;

    private WifiServiceUpdates wifiServiceUpdates;

    public WifiServiceUpdates getWifiServiceUpdates() {
        return wifiServiceUpdates;
    }

    public FreeWifiUpdateModel(WifiServiceUpdates wifiServiceUpdates) {
        this(wifiServiceUpdates, null);
    }

    public FreeWifiUpdateModel(WifiServiceUpdates wifiServiceUpdates, Object data) {
        this.wifiServiceUpdates = wifiServiceUpdates;
        this.data = data;
    }

    public enum WifiServiceUpdates {
        WIFI_ENABLED,
        WIFI_DISABLED,
        WIFI_CONNECTED,
        WIFI_DISCONNECTED,
        WIFI_SUPPLICANT_STATE_CHANGE,
        ERROR,
        WIFI_DOWNLOADED,
        ADDRESS_ERROR
    }
}
