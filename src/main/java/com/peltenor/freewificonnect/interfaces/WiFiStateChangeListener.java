/*
 * Callback with a single parameterless notice that the Wi-Fi state has changed.
 */
package com.peltenor.freewificonnect.interfaces;

public interface WiFiStateChangeListener {
    void onWiFiStateChange();
}
