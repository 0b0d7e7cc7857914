/*
 * Callback for Wi-Fi events: configuration and link changes, supplicant states, scan results,
 * connect with its SSID, disconnect, and Wi-Fi turned on or off.
 */
package com.peltenor.freewificonnect.interfaces;

import android.net.NetworkInfo;

public interface WifiConfigurationChangeListener {
    void onConfiguredNetworkChange();
    void onLinkConfigurationChanged();
    void onSupplicantStateChange(NetworkInfo.DetailedState state);
    void onScanResult();
    void onDisconnected();
    void onConnected(String ssid);
    void onWifiEnabled();
    void onWifiDisabled();
}
