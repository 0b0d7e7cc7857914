/*
 * Holds build-flavor names, wifi-type keys, sleep broadcast action strings with their numeric ids,
 * and the port number 9005 stored as FILE_TRANSFER_PORT.
 */
package com.peltenor.freewificonnect.constansts;

public class WifiConstants {

	 public static final String FLAVOR_FREE="free";
	    public static final String FLAVOR_PRO="pro";
    public static final String KEY_OPEN_WIFI="open_wifi";
    public static final String KEY_SHARED_WIFI="shared_wifi";
    public static final String KEY_PROTECTED_WIFI="protected_wifi";

    public static final String WIFI_TYPE = "wifi_type";
    public static final String SLEEP_ON_BROADCAST = "intent.action.SLEEP_ON";
    public static final String SLEEP_OFF_BROADCAST = "intent.action.SLEEP_OFF";
    /**
     * The two ids, 1000 and 1001, are distinct so the on and off broadcasts each keep their own
     * value.
     */
    public static final int SLEEP_ON_BROADCAST_ID = 1000;
    public static final int SLEEP_OFF_BROADCAST_ID = 1001;
    public static final int FILE_TRANSFER_PORT = 9005;

}
