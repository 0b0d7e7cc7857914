/*
 * Event that carries a device's MAC address, the Wi-Fi name and the new name given to that device;
 * the constructor sets all three and only getters read them.
 */
package com.peltenor.freewificonnect.events.network;

public class DeviceNameChangedEvent {
    private String macAddress = null;
    private String wifiName = null;
    private String newName = null;

    public DeviceNameChangedEvent(String macAddress, String wifiName, String newName) {
        this.macAddress = macAddress;
        this.wifiName = wifiName;
        this.newName = newName;
    }

    public String getMacAddress () {
        return macAddress;
    }

    public String getNewName () {
        return newName;
    }

    public String getWifiName() {
        return wifiName;
    }
}
