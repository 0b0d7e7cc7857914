package com.peltenor.freewificonnect.model.network;

/**
 * A device that answered on the local network: its IP, MAC (from the ARP table) and name.
 */
public class Device {

    private String ipAddress;
    /**
     * May be null, since Pinger passes the ARP lookup for the IP, which is absent when the table
     * has no complete row.
     */
    private String macAddress;
    /**
     * Null until setDeviceName. The constructor takes only IP and MAC.
     */
    private String deviceName;

    public Device(String ipAddress, String macAddress) {
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
