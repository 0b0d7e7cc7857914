package com.peltenor.freewificonnect.activity.toolbox;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.fragment.filetransfer.FileSharingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileTransferActivityTest.Radio.class)
public class FileTransferActivityTest {

    /** The phone's P2P radio: reports the peers set here and the group formed. */
    @Implements(WifiP2pManager.class)
    public static class Radio extends ShadowWifiP2pManager {
        static ArrayList<WifiP2pDevice> sPeers = new ArrayList<>();
        static WifiP2pInfo sInfo;
        static WifiP2pConfig sConfig;

        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
            l.onSuccess();
        }

        @Implementation
        protected void requestPeers(WifiP2pManager.Channel c, WifiP2pManager.PeerListListener l) {
            l.onPeersAvailable(new WifiP2pDeviceList(sPeers));
        }

        @Implementation
        protected void connect(WifiP2pManager.Channel c, WifiP2pConfig config, WifiP2pManager.ActionListener l) {
            sConfig = config;
        }

        @Implementation
        protected void requestConnectionInfo(WifiP2pManager.Channel c, WifiP2pManager.ConnectionInfoListener l) {
            l.onConnectionInfoAvailable(sInfo);
        }
    }

    private static WifiP2pDevice device(String name, String mac) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = mac;
        return device;
    }

    @Test
    public void peersOnRadarTapConnectsHandshakeOpensSharing() throws Exception {
        Radio.sPeers.add(device("Pixel", "02:00:00:00:00:01"));
        Radio.sPeers.add(device("Galaxy", "02:00:00:00:00:02"));
        FileTransferActivity activity = Robolectric.buildActivity(FileTransferActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup radar = (ViewGroup) activity.findViewById(R.id.devices_container);
        assertEquals(2, radar.getChildCount());
        String first = ((TextView) radar.getChildAt(0).findViewById(R.id.device_name)).getText().toString();
        String second = ((TextView) radar.getChildAt(1).findViewById(R.id.device_name)).getText().toString();
        assertEquals("GalaxyPixel", first.compareTo(second) < 0 ? first + second : second + first);
        int galaxy = first.equals("Galaxy") ? 0 : 1;
        radar.getChildAt(galaxy).performClick();
        assertEquals("02:00:00:00:00:02", Radio.sConfig.deviceAddress);
        assertEquals(0.5f, radar.getChildAt(1 - galaxy).getAlpha(), 0);
        assertEquals(1f, radar.getChildAt(galaxy).getAlpha(), 0);
        System.out.println("POS " + radar.getChildAt(0).getX() + "," + radar.getChildAt(0).getY() + " " + radar.getChildAt(1).getX() + "," + radar.getChildAt(1).getY());

        Intent me = new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        me.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, device("Me", "02:00:00:00:00:99"));
        activity.sendBroadcast(me);
        Radio.sInfo = new WifiP2pInfo();
        Radio.sInfo.groupFormed = true;
        Radio.sInfo.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        ServerSocket owner = new ServerSocket(9005, 1, InetAddress.getByName("127.0.0.1"));
        Intent changed = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        changed.putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(changed);
        ShadowLooper.idleMainLooper();
        Socket client = owner.accept();
        String macIp = (String) new ObjectInputStream(client.getInputStream()).readObject();
        System.out.println("GOT " + macIp);
        new ObjectOutputStream(client.getOutputStream()).writeObject("02:00:00:00:00:02");
        for (int i = 0; i < 50 && !(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FileSharingFragment); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        client.close(); owner.close();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FileSharingFragment);
        ShadowLooper.idleMainLooper();
        assertEquals("Galaxy", ((TextView) activity.findViewById(R.id.device_name)).getText().toString());
    }
}
