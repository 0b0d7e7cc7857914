/*
 * Relative endpoint fragments; those ending in "?" or "countryCode=" expect query text appended
 * directly after them.
 */
package com.peltenor.freewificonnect.constansts;

public class ApiEndpoints {
	public static final String UPDATE_WIFI = "updateWifi?";
    public static final String GET_NEARBY_WIFI ="getNearbyWifi?";
    public static final String GET_VENDORS ="getVendor";
    public static final String GET_VERSION ="getVersion";
    public static final String GET_OFFERS ="getOffers?countryCode=";
}
