/*
 * Event that wraps the device list from the latest network discovery; the constructor keeps the
 * reference it is given, which may be null.
 */
package com.peltenor.freewificonnect.events.network;

import com.peltenor.freewificonnect.model.network.NetworkDeviceModel;

import java.util.List;

public class LastDiscoveredDevices {
    private List<NetworkDeviceModel> deviceList = null;

    public LastDiscoveredDevices (List<NetworkDeviceModel> deviceList) {
        this.deviceList = deviceList;
    }

    public List<NetworkDeviceModel> getDeviceList () {
        return deviceList;
    }
}
