/*
 * Loads the devices stored for the connected Wi-Fi and publishes them at once as the last known
 * list. It then probes their addresses with Pinger and returns only responding devices that have a
 * stored record, each marked enabled. Progress goes out on the event bus as LastDiscoveredDevices.
 * The final list is stored per Wi-Fi name in BaseApplication before DevicesDiscoveredEvent is
 * posted. Every completion, even with a null result, then starts a NetworkScanTask, so this
 * stored-data pass always runs before a full scan.
 */
package com.peltenor.freewificonnect.asynctask.network;

import android.content.Context;
import android.os.AsyncTask;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.dao.NetworkDevice;
import com.peltenor.freewificonnect.events.network.DevicesDiscoveredEvent;
import com.peltenor.freewificonnect.events.network.LastDiscoveredDevices;
import com.peltenor.freewificonnect.model.network.Device;
import com.peltenor.freewificonnect.model.network.NetworkDeviceModel;
import com.peltenor.freewificonnect.network.Pinger;
import com.peltenor.freewificonnect.service.WifiConnectService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetDevicesFromDbTask extends AsyncTask<Void, List<NetworkDeviceModel>, List<NetworkDeviceModel>> {

    public GetDevicesFromDbTask(Context mContext) {
    }

    @Override
    protected List<NetworkDeviceModel> doInBackground(Void... params) {
        // With no connected Wi-Fi the task skips all work and returns null.
        if (WifiConnectService.getInstance().getConnectedWifi() != null) {
            String mConnectedWifiName = new String(WifiConnectService.getInstance().getConnectedWifi().getSSID());
            String mWifiName = mConnectedWifiName;
            ArrayList<String> mMacAddresses = new ArrayList<>();
            List<NetworkDeviceModel> mModels = new ArrayList<>();
            // Stored records are looked up by SSID, and the same SSID is used later for the
            // per-MAC lookup, so both queries stay on one network.
            List<NetworkDevice> mDevices = NetworkDevice.getDevicesByWifiName(mWifiName);
            if (mDevices != null) {
                for (NetworkDevice device : mDevices) {
                    mModels.add(new NetworkDeviceModel(device));

                }
                // Publishing before the probe lets listeners show the stored list while pinging is
                // still running.
                publishProgress(mModels);
                for (NetworkDevice device :
                        mDevices) {
                    // The stored IP addresses are what get handed to Pinger for probing.
                    mMacAddresses.add(device.getIpAddress());
                }
                List<Device> mDevices1 = Pinger.getDevicesOnNetwork(mMacAddresses);
                List<NetworkDeviceModel> mDiscoveredDevices = new ArrayList<>();
                Collections.sort(mDevices1, new Comparator<Device>() {
                    @Override
                    public int compare(Device o1, Device o2) {
                        return o1.getIpAddress().compareTo(o2.getIpAddress());
                    }
                });
                if (mDevices1 != null) {
                    for (Device device : mDevices1) {
                        // A responding device with no stored record for this SSID is dropped, so
                        // the result is a subset of the stored list.
                        NetworkDevice mOldNetworkDevice = NetworkDevice.loadByMacAddress(device.getMacAddress(), mConnectedWifiName);
                        if (mOldNetworkDevice != null) {
                            NetworkDeviceModel deviceModel = new NetworkDeviceModel(mOldNetworkDevice);
                            deviceModel.setEnabled(true);
                            mDiscoveredDevices.add(deviceModel);
                        }
                    }


                }
                return mDiscoveredDevices;
            }
        }
        // Also reached when the stored lookup returns null; onPostExecute then skips the map
        // update.
        return null;
    }

    @Override
    protected void onProgressUpdate(List<NetworkDeviceModel>... values) {
        super.onProgressUpdate(values);
        if (values != null && values.length > 0) {
            EventBus.getDefault().post(new LastDiscoveredDevices(values[0]));
        }
    }

    @Override
    protected void onPostExecute(List<NetworkDeviceModel> mModels) {
        super.onPostExecute(mModels);
        if (mModels != null) {
            // The map key comes from the first model's Wi-Fi name, so the whole list is filed
            // under one network; an empty list leaves the map unchanged.
            if (mModels.size() > 0)
                BaseApplication.addDevicesToMap(mModels.get(0).getWifiName(), mModels);
        }
        EventBus.getDefault().post(new DevicesDiscoveredEvent());
        // The follow-up scan runs on the shared thread pool rather than the serial executor, so it
        // can overlap other queued tasks.
        new NetworkScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
