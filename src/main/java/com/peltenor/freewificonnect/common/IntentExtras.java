/*
 * Names the string keys used to pass the target screen, Wi-Fi SSID, connection state and MAC
 * address through intent extras.
 */
package com.peltenor.freewificonnect.common;

public class IntentExtras {

    //SUBJECT: Default intent extras
    public static final String EXTRA_TARGET_SCREEN_FREE = "free_wifi";
    public static final String EXTRA_WIFI_SSID = "wifi_ssid";
    public static final String EXTRA_CONNECTION_STATE = "connection_state";
    public static final String EXTRA_MAC_ADDRESS="mac_address";
}
