/*
 * Lists the five states an access point can be in, including failure.
 */
package com.peltenor.freewificonnect.helper.hotspotutils;

public enum WIFI_AP_STATE {
	WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
}
