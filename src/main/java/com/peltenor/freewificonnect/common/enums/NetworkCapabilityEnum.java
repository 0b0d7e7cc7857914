package com.peltenor.freewificonnect.common.enums;

/**
 * Enum class to get the Wifi capability.
 */
public enum NetworkCapabilityEnum {

    // WEP Password secured
    SECURITY_WEP,

    // WPA/WPA2 Password secured
    SECURITY_WPA,

    // WPA2 Password secured
    SECURITY_WPA2,

    // Enterprise networks protected by EAP
    SECURITY_EAP,

    // No security
    SECURITY_NONE

}
