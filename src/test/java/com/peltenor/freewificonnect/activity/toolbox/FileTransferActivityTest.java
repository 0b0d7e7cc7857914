package com.peltenor.freewificonnect.activity.toolbox;

import android.app.*;
import android.content.*;
import android.graphics.PointF;
import android.net.*;
import android.net.wifi.p2p.*;
import android.os.*;
import android.view.ViewGroup;
import android.widget.*;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.asynctask.network.HandshakeTask;
import com.peltenor.freewificonnect.events.network.IpLocatedEvent;
import com.peltenor.freewificonnect.fragment.filetransfer.ConnectDevicesFragment;
import com.peltenor.freewificonnect.service.FileTransferService;

import de.greenrobot.event.EventBus;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import static com.peltenor.freewificonnect.TestPhone.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileTransferActivityTest.Radio.class)
public class FileTransferActivityTest {

    /** The phone's P2P radio: finds sPeers, reports sInfo as the group. */
    @Implements(WifiP2pManager.class)
    public static class Radio extends ShadowWifiP2pManager {
        /**
         * Static, so a test fills them and the shadow instance that the activity's WifiP2pManager
         * gets can read them; nothing shown clears them between tests.
         */
        static ArrayList<WifiP2pDevice> sPeers = new ArrayList<>();
        static WifiP2pInfo sInfo;
        static String sConnect;

        /**
         * Reports success at once without finding anything; the peer list comes only from
         * requestPeers.
         */
        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
            l.onSuccess();
        }

        @Implementation
        protected void requestPeers(WifiP2pManager.Channel c, WifiP2pManager.PeerListListener l) {
            // Hands back whatever the test has put in sPeers, synchronously on the caller's
            // thread.
            l.onPeersAvailable(new WifiP2pDeviceList(sPeers));
        }

        @Implementation
        protected void connect(WifiP2pManager.Channel c, WifiP2pConfig config, WifiP2pManager.ActionListener l) {
            // Only records which MAC address the activity asked to join; the listener is never
            // called, so the connect neither succeeds nor fails.
            sConnect = config.deviceAddress;
        }

        @Implementation
        protected void requestConnectionInfo(WifiP2pManager.Channel c, WifiP2pManager.ConnectionInfoListener l) {
            // Hands back sInfo, which stays null until a test assigns it.
            l.onConnectionInfoAvailable(sInfo);
        }
    }

    /**
     * The service reads the peer IP from this extra, so files are sent to loopback.
     */
    private final Intent mIntent = new Intent().putExtra(FileTransferService.P2P_IP, "127.0.0.1");
    /**
     * Built without create(), so tests that need its create-time setup call onCreate themselves.
     */
    private FileTransferService mService = Robolectric.buildService(FileTransferService.class, mIntent).get();

    @Before
    public void bind() {
        // Any bindService call for FileTransferService receives this service's binder, so the
        // activity talks to the same instance the test holds.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), FileTransferService.class), mService.onBind(mIntent));
    }

    @After
    public void stop() {
        // Destroying the service after each test ends its work before the next test starts.
        mService.onDestroy();
    }

    private static WifiP2pDevice device(String name, String mac) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = mac;
        return device;
    }

    /**
     * Fills the file with random bytes and returns them for later comparison; a size of 0 gives an
     * empty file.
     */
    private static byte[] write(File file, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random().nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    /** Connects to the owner's handshake once it listens. */
    private static Socket peer() throws Exception {
        // A socket whose connect failed is closed and cannot connect again, so each retry uses a
        // new one; 50 tries at 50 ms give the listener about 2.5 s to come up.
        Socket peer = new Socket();
        for (int i = 0; i < 50 && !peer.isConnected(); i++) {
            try {
                peer.connect(new InetSocketAddress("127.0.0.1", 9005));
            } catch (IOException notYet) {
                peer = new Socket();
                Thread.sleep(50);
            }
        }
        // The 5 s read timeout makes a missing reply fail the test instead of hanging it.
        peer.setSoTimeout(5000);
        return peer;
    }

    @Test
    public void ownerHandshakeListensAgainAfterAPeerThatHungUp() throws Exception {
        BaseApplication.setP2pMacAddress("02:00:00:00:00:99");
        HandshakeTask first = new HandshakeTask();
        first.execute();
        // This peer connects and hangs up at once without sending its "mac,ip" line, so the first
        // task must end without a complete exchange.
        peer().close();
        // Waits up to 5 s for the first task, so the second task below binds port 9005 only after
        // the first has finished.
        first.get(5, TimeUnit.SECONDS);
        new HandshakeTask().execute();
        Socket peer = peer();
        // The peer sends "mac,ip" as one serialized String and expects the owner's own P2P MAC
        // back as the reply.
        new ObjectOutputStream(peer.getOutputStream()).writeObject("02:00:00:00:00:02,127.0.0.1");
        assertEquals("02:00:00:00:00:99", new ObjectInputStream(peer.getInputStream()).readObject());
    }

    @Test
    public void pickedFileIsSentAndArrivesOverPort9005() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        mService.onCreate();
        // A file of 10 bytes already sits in the receive folder under the same name as the
        // 40000-byte notes.txt, so the incoming copy must get a new name and leave this one as it
        // was.
        byte[] kept = write(new File(storage, "FreeWifiConnect/notes.txt"), 10);
        byte[] notes = write(new File(storage, "notes.txt"), 40000);
        byte[] photo = write(new File(storage, "photo.jpg"), 0);
        FileTransferActivity activity = Robolectric.buildActivity(FileTransferActivity.class).setup().get();
        activity.showDetails(new WifiP2pDevice(), new PointF(), "127.0.0.1");
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.send_btn).performClick();
        // Picks the second entry of the send dialog, which opens the file picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker is asked to allow at most 10 files.
        assertEquals(10, pick.getIntExtra(FilePickerActivity.EXTRA_MAX_ALLOWED_COUNT, 0));
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        // Items 1 and 2 of the picker list are selected before OK returns their result to the
        // transfer screen.
        shadowOf((ListView) picker.findViewById(R.id.file_list)).performItemClick(1);
        shadowOf((ListView) picker.findViewById(R.id.file_list)).performItemClick(2);
        picker.findViewById(R.id.ok_btn).performClick();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        File got = new File(storage, "FreeWifiConnect/photo.jpg");
        // Polls up to 50 × 100 ms = 5 s for the received photo to appear.
        for (int i = 0; i < 50 && !got.exists(); i++) {
            Thread.sleep(100);
        }
        // The clash with the existing notes.txt is resolved by adding "_1" before the extension.
        assertArrayEquals(notes, Files.readAllBytes(new File(storage, "FreeWifiConnect/notes_1.txt").toPath()));
        // The empty photo still arrives, as an empty file.
        assertArrayEquals(photo, Files.readAllBytes(got.toPath()));
        assertArrayEquals(kept, Files.readAllBytes(new File(storage, "FreeWifiConnect/notes.txt").toPath()));
        // No notification is left showing once the transfer has ended.
        assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void tappedPeerConnectsAndOwnerHandshakeOpensSharingUntilDisconnect() throws Exception {
        Radio.sPeers.add(device("Pixel", "02:00:00:00:00:01"));
        Radio.sPeers.add(device("Galaxy", "02:00:00:00:00:02"));
        ActivityController<FileTransferActivity> controller = Robolectric.buildActivity(FileTransferActivity.class).setup();
        FileTransferActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        ViewGroup radar = (ViewGroup) activity.findViewById(R.id.devices_container);
        assertEquals(2, radar.getChildCount());
        // The radar's child order is not fixed, so the index of the Galaxy view is found by its
        // name.
        int galaxy = ((TextView) radar.getChildAt(0).findViewById(R.id.device_name)).getText().equals("Galaxy") ? 0 : 1;
        radar.getChildAt(galaxy).performClick();
        assertEquals("02:00:00:00:00:02", Radio.sConnect);
        // The peer that was not tapped is dimmed to half opacity while the connect is pending.
        assertEquals(0.5f, radar.getChildAt(1 - galaxy).getAlpha(), 0);
        // Sticky broadcasts carry this phone's own device (MAC ending 99) and then a connected P2P
        // network; with sInfo set to a formed group that this phone owns, the activity starts the
        // owner's handshake.
        app().sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, device("Me", "02:00:00:00:00:99")));
        Radio.sInfo = new WifiP2pInfo();
        Radio.sInfo.groupFormed = Radio.sInfo.isGroupOwner = true;
        app().sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED)));
        ShadowLooper.idleMainLooper();
        Socket peer = peer();
        new ObjectOutputStream(peer.getOutputStream()).writeObject("02:00:00:00:00:02,127.0.0.1");
        // The owner answers with the MAC from the THIS_DEVICE_CHANGED broadcast.
        assertEquals("02:00:00:00:00:99", new ObjectInputStream(peer.getInputStream()).readObject());
        // Waits up to 5 s for the details view with its send button to replace the radar.
        for (int i = 0; i < 50 && activity.findViewById(R.id.send_btn) == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // The IP that the peer sent in the handshake is posted as a sticky event.
        assertEquals("127.0.0.1", EventBus.getDefault().getStickyEvent(IpLocatedEvent.class).getIp());
        // The details view is labelled with the tapped peer, matched through the MAC address the
        // peer sent.
        assertEquals("Galaxy", ((TextView) activity.findViewById(R.id.device_name)).getText().toString());
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // After pause and resume, a connect to 9005 must be refused, so resuming must not start
        // another handshake listener.
        Thread.sleep(500);
        try {
            new Socket("127.0.0.1", 9005).close();
            fail("handshake again on resume");
        } catch (ConnectException expected) {
        }
        activity.findViewById(R.id.disconnect_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing disconnect only asks for confirmation; nothing is logged until the positive
        // button is pressed.
        assertTrue(ShadowLog.getLogsForTag("FileTransferActivity").isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // removeGroup is not overridden in Radio, so the base shadow answers it; the first log
        // line for the tag reports that it finished.
        assertEquals("removeGroup done", ShadowLog.getLogsForTag("FileTransferActivity").get(0).msg);
        // After the disconnect, the container shows the peer-finding fragment again.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ConnectDevicesFragment);
    }
}
