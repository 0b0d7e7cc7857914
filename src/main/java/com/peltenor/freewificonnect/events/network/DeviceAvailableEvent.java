/*
 * Event that carries the IP address of a device reported as available.
 */
package com.peltenor.freewificonnect.events.network;

public class DeviceAvailableEvent {

    private String ipAddress = null;

    public DeviceAvailableEvent(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

}
