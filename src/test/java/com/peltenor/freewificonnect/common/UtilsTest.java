/*
 * Plain JVM tests for Utils.getSecurity, which maps a scan's capability string to a
 * NetworkCapabilityEnum, and for LocationUtils.distance.
 */
package com.peltenor.freewificonnect.common;

import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UtilsTest {

    @Test
    public void securityComesFromTheCapabilities() {
        // When both WPA and WPA2 entries appear, the result is WPA2.
        assertEquals(NetworkCapabilityEnum.SECURITY_WPA2, Utils.getSecurity("[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]"));
        assertEquals(NetworkCapabilityEnum.SECURITY_WPA, Utils.getSecurity("[WPA-PSK-TKIP][ESS]"));
        assertEquals(NetworkCapabilityEnum.SECURITY_WEP, Utils.getSecurity("[WEP][ESS]"));
        assertEquals(NetworkCapabilityEnum.SECURITY_EAP, Utils.getSecurity("[EAP][ESS]"));
        assertEquals(NetworkCapabilityEnum.SECURITY_NONE, Utils.getSecurity("[ESS]"));
    }

    @Test
    public void distanceIsGreatCircleKilometres() {
        // One degree of latitude along a meridian is about 111.19 km, checked to 0.01. The same
        // point twice gives exactly 0.
        assertEquals(111.19, LocationUtils.distance(44, -79, 45, -79), 0.01);
        assertEquals(0, LocationUtils.distance(44.05, -79.48, 44.05, -79.48), 0);
    }
}
