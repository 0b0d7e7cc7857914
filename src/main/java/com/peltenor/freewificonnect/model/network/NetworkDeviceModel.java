/*
 * Extends a network device with an enabled flag, copying the id, MAC, names, IP, vendor and Wi-Fi
 * name from a given device. A null source leaves every inherited field at its default.
 */
package com.peltenor.freewificonnect.model.network;

import com.peltenor.freewificonnect.dao.NetworkDevice;

public class NetworkDeviceModel extends NetworkDevice {

    /**
     * Not taken from the source device; it stays false until setEnabled is called.
     */
    private boolean enabled = false;

    public NetworkDeviceModel(NetworkDevice networkDevice) {
        if (networkDevice != null) {
            this.setId(networkDevice.getId());
            this.setMacAddress(networkDevice.getMacAddress());
            this.setDeviceName(networkDevice.getDeviceName());
            this.setDeviceAssignedName(networkDevice.getDeviceAssignedName());
            this.setIpAddress(networkDevice.getIpAddress());
            this.setVendorName(networkDevice.getVendorName());
            this.setWifiName(networkDevice.getWifiName());
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
