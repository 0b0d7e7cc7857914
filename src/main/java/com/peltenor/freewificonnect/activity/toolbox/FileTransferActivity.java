/*
 * Drives Wi-Fi P2P sharing through one WifiP2pManager channel and a receiver registered only while
 * resumed. The container holds either the devices fragment or the sharing fragment. Broadcasts
 * hand peer lists and connection info to ConnectDevicesFragment, and a lost connection or disabled
 * P2P puts a new devices fragment back. The fragment calls back through DeviceActionListener to
 * discover, connect, cancel or disconnect, and through showDetails to open the sharing screen.
 * connectDevicesFragment is reassigned whenever a devices fragment is placed, as it is the
 * listener for peer and connection requests.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.fragment.filetransfer.ConnectDevicesFragment;
import com.peltenor.freewificonnect.fragment.filetransfer.FileSharingFragment;

/**
 * Wi-Fi P2P file sharing: nearby devices on the radar first, the sharing screen once connected.
 */
public class FileTransferActivity extends BaseActivity implements ConnectDevicesFragment.DeviceActionListener {

    private static final String TAG = "FileTransferActivity";

    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private ConnectDevicesFragment connectDevicesFragment;
    /**
     * Filled in onCreate with the four actions the receiver handles.
     */
    private final IntentFilter intentFilter = new IntentFilter();

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                // P2P turned off ends any sharing.
                if (intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1) != WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                    showDevices();
                }
            } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                // The fragment is the peer-list listener and gets the refreshed list.
                manager.requestPeers(channel, connectDevicesFragment);
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null && networkInfo.isConnected()) {
                    // The fragment starts the handshake, whose IpLocatedEvent leads to showDetails.
                    manager.requestConnectionInfo(channel, connectDevicesFragment);
                } else {
                    // While the devices screen is showing this changes nothing, as showDevices
                    // acts only on the sharing screen.
                    showDevices();
                }
            } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                if (device != null) {
                    // This device's P2P address is stored app-wide in BaseApplication.
                    BaseApplication.setP2pMacAddress(device.deviceAddress);
                }
            }
        }
    };

    /**
     * Builds an ActionListener that only logs the outcome of an asynchronous P2P call, for example
     * "connect failed: " followed by the reason code.
     */
    private WifiP2pManager.ActionListener logListener(final String what) {
        return new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, what + " done");
            }

            @Override
            public void onFailure(int reason) {
                Log.d(TAG, what + " failed: " + reason);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_transfer);

        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // The channel is bound to the main looper, so the manager's callbacks run on the UI
        // thread.
        channel = manager.initialize(this, getMainLooper(), null);

        // A fresh devices screen even after a restart: the sharing screen keeps its peer only in
        // fields.
        connectDevicesFragment = ConnectDevicesFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, connectDevicesFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so no broadcast is handled while the screen is
        // paused.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    private boolean isSharing() {
        // Which screen is showing is read from the container itself, not kept in a field.
        return getSupportFragmentManager().findFragmentById(R.id.container) instanceof FileSharingFragment;
    }

    /**
     * Puts a new devices screen in place of the sharing screen; does nothing while the devices are
     * shown. State loss is allowed as P2P callbacks and events may come while paused.
     */
    private void showDevices() {
        if (isSharing()) {
            // A new instance is placed, and the field is updated so later requestPeers and
            // requestConnectionInfo calls reach the fragment on screen.
            connectDevicesFragment = ConnectDevicesFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, connectDevicesFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void showDetails(WifiP2pDevice device, PointF currentLocation, String ipAddress) {
        // Replaces whatever the container holds. The sharing screen gets the peer, its radar
        // position and its IP address.
        Fragment fragment = FileSharingFragment.newInstance(device, currentLocation, ipAddress);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    /**
     * From the sharing screen the group is formed and is removed; before that only the pending
     * invitation is withdrawn.
     */
    @Override
    public void cancelDisconnect() {
        if (isSharing()) {
            disconnect();
        } else {
            // Before the group forms, only the pending connection request is withdrawn.
            manager.cancelConnect(channel, logListener("cancelConnect"));
        }
    }

    @Override
    public void connect(WifiP2pConfig config) {
        // The listener only logs whether the request was accepted. A successful connection arrives
        // later as a connection-changed broadcast.
        manager.connect(channel, config, logListener("connect"));
    }

    @Override
    public void disconnect() {
        // removeGroup is asynchronous. The devices screen is put back at once, without waiting for
        // its result.
        manager.removeGroup(channel, logListener("removeGroup"));
        showDevices();
    }

    @Override
    public void discoverDevices() {
        // On success peers are requested at once instead of waiting for a peers-changed broadcast;
        // a failure is only logged.
        manager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                manager.requestPeers(channel, connectDevicesFragment);
            }

            @Override
            public void onFailure(int reason) {
                Log.d(TAG, "discoverPeers failed: " + reason);
            }
        });
    }
}
