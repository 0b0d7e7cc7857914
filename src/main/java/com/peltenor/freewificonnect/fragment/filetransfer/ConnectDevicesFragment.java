/*
 * Shows nearby Wi-Fi Direct peers as tappable items placed around an animated radar, lets the user
 * connect to one, and hands the connection details to the hosting activity. While the fragment is
 * resumed, a Handler keeps asking the activity's DeviceActionListener to discover peers. Each
 * result in onPeersAvailable rebuilds the device views, and a tap asks the listener to connect.
 * Once a group forms, onConnectionInfoAvailable starts a HandshakeTask and keeps the WifiP2pInfo.
 * A later IpLocatedEvent combines that info with the chosen device and its screen position in
 * showDetails, which is only called if the connection info arrived first.
 */
package com.peltenor.freewificonnect.fragment.filetransfer;

import android.app.Activity;
import android.graphics.PointF;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.asynctask.network.HandshakeTask;
import com.peltenor.freewificonnect.events.network.IpLocatedEvent;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.view.RadarView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import com.peltenor.freewificonnect.constansts.AnalyticsConstants;

public class ConnectDevicesFragment extends Fragment implements
        WifiP2pManager.PeerListListener, WifiP2pManager.ConnectionInfoListener {

    /**
     * Takes no arguments and sets no bundle, so the fragment's state comes only from its lifecycle
     * callbacks and the Wi-Fi Direct events.
     */
    public static ConnectDevicesFragment newInstance() {
        ConnectDevicesFragment fragment = new ConnectDevicesFragment();
        return fragment;
    }

    private RadarView radarView;
    private FrameLayout devicesContainer;
    /**
     * Holds the peers from the latest onPeersAvailable call; it is cleared and refilled each time,
     * and the event handler searches it by MAC address.
     */
    ArrayList<WifiP2pDevice> devicesList = new ArrayList<>();
    private TextView connectionStatus;
    /**
     * Screen position of the chosen device's view, set on tap or when an IpLocatedEvent matches a
     * device, and passed on to showDetails.
     */
    PointF deviceLocation;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement the interface, the listener stays null and every
        // listener call in this class is skipped.
        if (activity instanceof DeviceActionListener) {
            deviceActionListener = (DeviceActionListener) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so IpLocatedEvent is still received while
        // the fragment is paused.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_connect_devices, container, false);
        radarView = (RadarView) view.findViewById(R.id.scanner);
        devicesContainer = (FrameLayout) view.findViewById(R.id.devices_container);
        connectionStatus = (TextView) view.findViewById(R.id.connection_status);
        renderView();
        return view;
    }

    private void renderView() {
        radarView.setFrameRate(200);
        // The same value is used for width and height so the radar stays square; for example, a
        // 1080 px wide screen with a 80 px margin gives a 1000 x 1000 radar.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth() - getResources().getDimensionPixelSize(R.dimen.radar_margin);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        radarView.setLayoutParams(params);
        radarView.setShowCircles(true);
        radarView.startAnimation();


        connectionStatus.setText(R.string.tap_to_connect);
    }

    // Re-runs peer discovery every 6 seconds while the fragment is resumed
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (deviceActionListener != null) {
                deviceActionListener.discoverDevices();
            }
            // Schedules itself again, so discovery repeats until onPause removes the pending
            // message.
            sendEmptyMessageDelayed(0, 6000);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Sends with no delay, so the first discovery runs as soon as the fragment resumes.
        refreshHandler.sendEmptyMessage(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshHandler.removeMessages(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The device being connected to, set either by a tap or by matching the MAC address in an
     * IpLocatedEvent.
     */
    WifiP2pDevice currentDevice;
    /**
     * Set only once a group has formed; until then IpLocatedEvent never reaches showDetails.
     */
    WifiP2pInfo wifiP2pInfo;

    public void onEventMainThread(IpLocatedEvent event) {
        if (event != null) {
            // The lookup runs only when there is no current device or its address differs from the
            // event's MAC. If nothing in devicesList matches, the previous currentDevice is kept.
            if (currentDevice == null || currentDevice.deviceAddress == null
                    || !currentDevice.deviceAddress.equals(event.getMac())) {

                for (WifiP2pDevice device : devicesList) {
                    if (device.deviceAddress != null && device.deviceAddress.equalsIgnoreCase(
                            event.getMac())) {
                        currentDevice = device;
                        break;
                    }
                }

                if (currentDevice != null && devicesContainer.getChildCount() > 0) {
                    for (int i = 0; i < devicesContainer.getChildCount(); i++) {
                        // Compares by identity, which works because each view's tag is the same
                        // WifiP2pDevice object that was stored in devicesList.
                        if (devicesContainer.getChildAt(i).getTag() == currentDevice) {
                            deviceLocation = new PointF(devicesContainer.getChildAt(i).getX(),
                                    devicesContainer.getChildAt(i).getY());
                            break;
                        }
                    }
                }
            }

            // The group owner takes the peer's IP from the event, while a client uses the owner's
            // address from the connection info. Either branch may pass a null device or location
            // if no match was found.
            if (deviceActionListener != null && wifiP2pInfo != null) {
                if (wifiP2pInfo.isGroupOwner) {
                    deviceActionListener.showDetails(currentDevice, deviceLocation,
                            event.getIp());
                } else {
                    deviceActionListener.showDetails(currentDevice, deviceLocation,
                            wifiP2pInfo.groupOwnerAddress.getHostAddress());
                }
            }

            Log.d("onConnectionInfo", event.getMac() + ":" + event.getIp());
        }
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peerList) {
        // isAdded() keeps views from being touched after the fragment is detached.
        if (peerList != null && isAdded()) {
            // Every call rebuilds the views from scratch, so a new peer list also undoes the
            // dimming and disabled clicks applied after a tap.
            devicesContainer.removeAllViews();

            devicesList.clear();
            if (peerList.getDeviceList() != null && peerList.getDeviceList().size() > 0) {
                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.SHARE_FILES, AnalyticsConstants.DEVICES_AVAILABLE,
                        "" + peerList.getDeviceList().size());
                devicesList.addAll(peerList.getDeviceList());
                // Integer degrees per device. Three devices give 120, so the angles are 225, 345
                // and 465. Seven devices give 51, leaving a slightly larger last gap.
                int sectorRadius = 360 / peerList.getDeviceList().size();
                int startAngle = 225;

                // The centre is read from the radar's current position and measured size, so
                // placement depends on the radar having been laid out.
                int radarCenterX = (int) radarView.getX() + radarView.getMeasuredWidth() / 2;
                int radarCenterY = (int) radarView.getY() + radarView.getMeasuredHeight() / 2;
                final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                for (int i = 0; i < devicesList.size(); i++) {
                    final WifiP2pDevice device = devicesList.get(i);
                    final View deviceView = layoutInflater.inflate(R.layout.radar_device_item,
                            devicesContainer, false);
                    TextView trigger = (TextView) deviceView.findViewById(R.id.device_name);
                    trigger.setText(device.deviceName);

                    // The device object rides on the view, so the click handler and the identity
                    // match in onEventMainThread can both recover it.
                    deviceView.setTag(device);

                    deviceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WifiP2pDevice device = (WifiP2pDevice) view.getTag();
                            if (deviceActionListener != null) {
                                WifiP2pConfig config = new WifiP2pConfig();
                                config.deviceAddress = device.deviceAddress;
                                // Push-button WPS setup, so no PIN is exchanged.
                                config.wps.setup = WpsInfo.PBC;
                                deviceActionListener.connect(config);
                                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.SHARE_FILES,
                                        AnalyticsConstants.CONNECT_DEVICE, null);
                                currentDevice = device;
                                deviceLocation = new PointF(view.getX(),
                                        view.getY());

                                // Every item, including the tapped one, stops taking clicks, and
                                // the others are dimmed. This allows only one connect request per
                                // rendered list.
                                if (devicesContainer != null && devicesContainer.getChildCount() > 0) {
                                    for (int i = 0; i < devicesContainer.getChildCount(); i++) {
                                        View cView = devicesContainer.getChildAt(i);
                                        if (cView != view) {
                                            cView.setAlpha(0.5f);
                                        }
                                        cView.setClickable(false);
                                    }
                                }
                                connectionStatus.setText(getString(R.string.connecting_to_device,
                                        device.deviceName));
                            }
                        }
                    });

                    devicesContainer.addView(deviceView);

                    int angle = startAngle + (i * sectorRadius);
                    int radius = getResources().getDimensionPixelSize(R.dimen.radar_device_size);

                    // Because sin drives x and cos drives y, which grows downward, 225 degrees
                    // lands at the upper left. The orbit is 3/8 of the radar size, so a 1000 px
                    // radar gives a 375 px radius and an x offset of about -265. Subtracting half
                    // the item size centres the item on that point.
                    int x = (int) (Math.sin(Math.toRadians(angle)) * (radarView.getMeasuredWidth() *
                            3 / 8)) + radarCenterX - (radius / 2);
                    int y = (int) (Math.cos(Math.toRadians(angle)) * (radarView.getMeasuredHeight()
                            * 3 / 8)) + radarCenterY - (radius / 2);

                    deviceView.setX(x);
                    deviceView.setY(y);
                }
            }
        }
    }

    private DeviceActionListener deviceActionListener;

    /**
     * Implemented by the hosting activity. This class calls discoverDevices from the refresh loop,
     * connect on tap and showDetails after an IP is located.
     */
    public interface DeviceActionListener {

        void showDetails(WifiP2pDevice device, PointF currentLocation,
                         String ipAddress);

        void cancelDisconnect();

        void connect(WifiP2pConfig config);

        void disconnect();

        void discoverDevices();
    }

    @Override
    public void onConnectionInfoAvailable(final WifiP2pInfo p2pInfo) {
        // Only a formed group starts a handshake, and only while this screen is shown. The owner
        // runs HandshakeTask with no address, and a client passes the owner's host address.
        if (p2pInfo != null && p2pInfo.groupFormed && isAdded()) {
            if (p2pInfo.isGroupOwner) {
                new HandshakeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new HandshakeTask(p2pInfo.groupOwnerAddress.getHostAddress())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // Stored after starting the handshake, so a later IpLocatedEvent can tell whether this
            // device is the group owner and where the owner is.
            wifiP2pInfo = p2pInfo;
        }
    }
}
