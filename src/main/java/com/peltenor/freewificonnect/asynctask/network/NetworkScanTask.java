/*
 * Finds the devices answering on the local network by giving Pinger the phone's IPv4 address
 * without its last octet. Each found device becomes a NetworkDevice, merged with any stored record
 * for the same MAC and SSID. The phone itself is tagged, a missing vendor is filled from a
 * MAC-to-vendor map, and the record is inserted. The resulting models are stored per Wi-Fi name in
 * BaseApplication, and DevicesDiscoveredEvent tells listeners the list changed.
 */
package com.peltenor.freewificonnect.asynctask.network;

import android.os.AsyncTask;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.communication.MacAddressMapper;
import com.peltenor.freewificonnect.dao.NetworkDevice;
import com.peltenor.freewificonnect.events.network.DevicesDiscoveredEvent;
import com.peltenor.freewificonnect.helper.StringUtils;
import com.peltenor.freewificonnect.model.network.Device;
import com.peltenor.freewificonnect.model.network.NetworkDeviceModel;
import com.peltenor.freewificonnect.network.Pinger;
import com.peltenor.freewificonnect.service.WifiConnectService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asynchronous task to scan the devices on the connected local network
 */
public class NetworkScanTask extends AsyncTask<Void, Void, List<NetworkDeviceModel>> {


    @Override
    protected List<NetworkDeviceModel> doInBackground(Void... params) {

        List<NetworkDeviceModel> models;

        String originalIpString = WiFiUtils.getLocalIpv4Address();

        // Without a usable dotted address the task returns an empty list rather than null, and the
        // event is still posted.
        if (originalIpString != null && !originalIpString.trim().isEmpty() && originalIpString.contains(".")) {

            int lastdot = originalIpString.lastIndexOf(".");
            String ipString = originalIpString.substring(0, lastdot);
            List<Device> devices = Pinger.getDevicesOnNetwork(ipString);
            ArrayList<String> macAddresses = new ArrayList<>();
            for (Device device : devices) {
                macAddresses.add(device.getMacAddress());
            }
            // Vendor names for all found MACs are fetched in one call before the loop.
            Map<String, String> macAddressMap = MacAddressMapper.getMacAddressMap(macAddresses);
            String wifiName = null;
            // wifiName stays null when no Wi-Fi is connected, and that null is used both for the
            // lookup and stored on each device.
            if (WifiConnectService.getInstance().getConnectedWifi() != null) {
                wifiName = WifiConnectService.getInstance().getConnectedWifi().getSSID();
            }
            models = new ArrayList<>();
            for (Device device : devices) {
                NetworkDevice networkDevice = new NetworkDevice(device);
                NetworkDevice oldNetworkDevice = NetworkDevice.loadByMacAddress(device.getMacAddress(), wifiName);

                if (oldNetworkDevice != null) {
                    // The stored record is merged with the fresh scan, and the merge result
                    // replaces the new record.
                    networkDevice = oldNetworkDevice.mergeNetworkDevice(networkDevice);
                }
                networkDevice.setWifiName(wifiName);

                // The phone is recognised by matching its own IP, and on every scan its name is
                // set to the localized my-phone text.
                if (originalIpString.equals(networkDevice.getIpAddress())) {
                    networkDevice.setDeviceName(BaseApplication.getAppContext().getString(R.string.my_phone_text));
                }
                if (!StringUtils.isNonEmpty(networkDevice.getVendorName()) && networkDevice.getMacAddress() != null) {
                    // The MAC is upper-cased before the lookup, so the map's keys are expected in
                    // upper case; a miss sets the vendor to null.
                    networkDevice.setVendorName(macAddressMap.get(networkDevice.getMacAddress().toUpperCase()));
                }
                NetworkDeviceModel networkDeviceModel = new NetworkDeviceModel(networkDevice);
                networkDeviceModel.setEnabled(true);
                models.add(networkDeviceModel);
                // Each device is inserted on every scan, after its model was built from the same
                // object.
                networkDevice.insert();
            }


        } else {
            models = new ArrayList<>();
        }
        return models;
    }


    @Override
    protected void onPostExecute(List<NetworkDeviceModel> strings) {
        super.onPostExecute(strings);
        if (strings != null) {
            if (strings.size() > 0)
                BaseApplication.addDevicesToMap(strings.get(0).getWifiName(), strings);
        }
        EventBus.getDefault().post(new DevicesDiscoveredEvent());
    }
}
