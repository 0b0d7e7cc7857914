/*
 * Shows the devices of the connected network, driven by events. LastDiscoveredDevices supplies a
 * list directly, while each DevicesDiscoveredEvent re-reads the stored devices for the connected
 * SSID from BaseApplication. mDevices backs the adapter and is replaced in place each time. The
 * progress bar hides on the second DevicesDiscoveredEvent, once the stored pass and the full scan
 * have both ended. A tapped device can be renamed; the new name is saved and announced with
 * DeviceNameChangedEvent.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.adapter.network.NetworkDevicesAdapter;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.asynctask.network.GetDevicesFromDbTask;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.events.network.DeviceNameChangedEvent;
import com.peltenor.freewificonnect.events.network.DevicesDiscoveredEvent;
import com.peltenor.freewificonnect.events.network.LastDiscoveredDevices;
import com.peltenor.freewificonnect.model.network.NetworkDeviceModel;
import com.peltenor.freewificonnect.service.WifiConnectService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored devices of the connected network, then the live ones; a tap renames a device.
 */
public class NetworkScannerActivity extends BaseActivity {

    /**
     * Never reassigned, only cleared and refilled, so the adapter keeps seeing the current rows.
     */
    private List<NetworkDeviceModel> mDevices = new ArrayList<>();
    private NetworkDevicesAdapter mNetworkDevicesAdapter;
    private ProgressBar mScanProgress;
    // GetDevicesFromDbTask posts DevicesDiscoveredEvent once its stored devices are pinged, and
    // the NetworkScanTask it then starts posts it again when the whole network is scanned.
    private boolean mStoredDevicesChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_scanner);

        mScanProgress = (ProgressBar) findViewById(R.id.scan_progress);
        ListView deviceList = (ListView) findViewById(R.id.device_list);
        mNetworkDevicesAdapter = new NetworkDevicesAdapter(this, mDevices);
        deviceList.setAdapter(mNetworkDevicesAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showRenameDialog(mNetworkDevicesAdapter.getItem(position));
            }
        });

        // Registered for the whole life of the screen so both scan passes are counted.
        EventBus.getDefault().register(this);
        // Started after registering, so every event the task posts reaches this screen.
        new GetDevicesFromDbTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered only here, matching the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LastDiscoveredDevices event) {
        showDevices(event.getDeviceList());
    }

    public void onEventMainThread(DevicesDiscoveredEvent event) {
        // With no connected network the list is left as it was, but the pass is still counted.
        WifiModel connectedWifi = WifiConnectService.getInstance().getConnectedWifi();
        if (connectedWifi != null) {
            showDevices(BaseApplication.getDevices(connectedWifi.getSSID()));
        }
        // The first event only sets the flag and the second hides the progress bar. Later events
        // leave it hidden.
        if (mStoredDevicesChecked) {
            mScanProgress.setVisibility(View.GONE);
        }
        mStoredDevicesChecked = true;
    }

    private void showDevices(List<NetworkDeviceModel> devices) {
        // A null list leaves the current rows in place.
        if (devices != null) {
            mDevices.clear();
            mDevices.addAll(devices);
            mNetworkDevicesAdapter.notifyDataSetChanged();
        }
    }

    private void showRenameDialog(final NetworkDeviceModel device) {
        final EditText nameInput = new EditText(this);
        // Prefilled with the assigned name if there is one, else the discovered name, and fully
        // selected so typing replaces it.
        nameInput.setText(device.getDeviceAssignedName() != null ? device.getDeviceAssignedName() : device.getDeviceName());
        nameInput.setSelectAllOnFocus(true);
        new AlertDialog.Builder(this)
                .setTitle(R.string.rename_device_text)
                .setView(nameInput)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Trimmed, so a name of only spaces counts as empty.
                        String newName = nameInput.getText().toString().trim();
                        // An empty name keeps the current one.
                        if (!newName.isEmpty()) {
                            device.setDeviceAssignedName(newName);
                            // Saves the device with its new name. The posted event carries the MAC
                            // address, network name and new name for its subscribers.
                            device.insert();
                            mNetworkDevicesAdapter.notifyDataSetChanged();
                            EventBus.getDefault().post(new DeviceNameChangedEvent(device.getMacAddress(), device.getWifiName(), newName));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
