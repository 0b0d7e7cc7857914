/*
 * Robolectric tests of FileTransferService's sender and receiver over loopback sockets on port
 * 9005, with the test acting as the peer. As asserted here, each file goes as one length byte, a
 * UTF-8 header of name::;;::extension::;;::size, then the file's bytes. Received and cancelled
 * files reach the test as EventBus events collected in mEvents. Every test sets mService, which
 * stop() destroys after unregistering.
 */
package com.peltenor.freewificonnect.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.ApplicationLifecycleManager;
import com.peltenor.freewificonnect.common.enums.NotificationEnum;
import com.peltenor.freewificonnect.events.filetransfer.*;
import com.peltenor.freewificonnect.model.filetransfer.SharedFile;

import de.greenrobot.event.EventBus;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

import static com.peltenor.freewificonnect.TestPhone.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileTransferServiceTest {

    private final Intent mIntent = new Intent().putExtra(FileTransferService.P2P_IP, "127.0.0.1");
    private FileTransferService mService;
    /**
     * A Vector, because events arrive from the service's threads while the test thread reads the
     * list.
     */
    private final List<SharedFile> mEvents = new Vector<>();

    public void onEvent(FileReceivedEvent event) {
        mEvents.add(event.getSharedFile());
    }

    public void onEvent(TransferCancelledEvent event) {
        mEvents.add(event.getSharedFile());
    }

    @Before
    public void start() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        // Every test must assign mService, since it is destroyed here unconditionally.
        mService.onDestroy();
    }

    /**
     * Writes a zero-filled file of the given size to external storage and wraps it as a WAITING
     * SharedFile. The two regexes split "big.bin" into name "big" and extension "bin".
     */
    private static SharedFile file(String name, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), new byte[size]);
        SharedFile shared = new SharedFile();
        shared.setFileName(name.replaceAll("\\..*", ""));
        shared.setFileExtension(name.replaceAll(".*\\.", ""));
        shared.setFilePath(file.getPath());
        shared.setFileStatus(SharedFile.FileStatus.WAITING);
        return shared;
    }

    @Test
    public void cancellingTheSendingFileSkipsOnlyItThenDoneNotifiesInBackground() throws Exception {
        // The resumed-activity count is forced to 0 by reflection so the app counts as in the
        // background. The completion notification asserted below relies on that.
        Field resumed = ApplicationLifecycleManager.class.getDeclaredField("sResumedActivities");
        resumed.setAccessible(true);
        resumed.setInt(null, 0);
        // A 4096-byte receive buffer makes the sender block partway through the big file, leaving
        // time to cancel it while it is SENDING. The 5 s timeout makes accept fail rather than
        // hang.
        ServerSocket peer = new ServerSocket(9005, 1, InetAddress.getByName("127.0.0.1"));
        peer.setReceiveBufferSize(4096);
        peer.setSoTimeout(5000);
        // 8 << 20 is 8388608 bytes, the size the header must carry.
        SharedFile big = file("big.bin", 8 << 20);
        SharedFile waiting = file("waiting.txt", 10);
        mService = Robolectric.buildService(FileTransferService.class, mIntent).get();
        mService.onBind(mIntent);
        mService.addFileForSharing(big);
        mService.addFileForSharing(file("small.txt", 300));
        mService.addFileForSharing(waiting);
        DataInputStream in = new DataInputStream(peer.accept().getInputStream());
        // The first byte gives the header's length.
        byte[] header = new byte[in.read()];
        in.readFully(header);
        assertEquals("big::;;::bin::;;::8388608", new String(header, "UTF-8"));
        // Polls up to about one second for the sender to reach the big file's body.
        for (int i = 0; i < 50 && big.getFileStatus() != SharedFile.FileStatus.SENDING; i++) {
            Thread.sleep(20);
        }
        // The waiting file is cancelled before it is sent, then the big file is cancelled while it
        // streams.
        mService.cancelTransfer(waiting);
        mService.cancelTransfer(big);
        // Reads until end of stream, or until a reset from the aborted send.
        try {
            while (in.read(new byte[4096]) >= 0) {
            }
        } catch (IOException reset) {
        }
        in = new DataInputStream(peer.accept().getInputStream());
        // The next connection must carry only small.txt: 1 length byte, a 23-byte header and 300
        // bytes. The end of stream that follows shows waiting.txt was never sent.
        in.readFully(new byte[1 + "small::;;::txt::;;::300".length() + 300]);
        assertEquals(-1, in.read());
        peer.close();
        // Only the big file's cancellation is reported, and the skipped waiting file raises no
        // event.
        assertEquals(Arrays.asList(big), mEvents);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 20 seconds for the completion notification.
        for (int i = 0; i < 200 && shadowOf(notifications).size() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(app().getString(R.string.file_transfer_completed_text),
                shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());
        // The hotspot's notification has an id of its own: the hotspot being off leaves this one.
        WifiConnectService hotspotOff = Robolectric.buildService(WifiConnectService.class).create().get();
        EventBus.getDefault().post(NotificationEnum.SHOW_HOTSPOT_NOTIFICATION);
        // Posting the hotspot notification command to a service whose hotspot is off must leave
        // exactly one notification, the completion one.
        assertEquals(1, shadowOf(notifications).size());
        hotspotOff.onDestroy();
    }

    @Test
    public void aReceiverThatStartsAfterDestroyFreesThePort() throws Exception {
        mService = Robolectric.buildService(FileTransferService.class, mIntent).get();
        mService.onDestroy();
        // receiverTask run after onDestroy must finish within five seconds rather than keep
        // listening.
        Thread receiver = new Thread(mService.receiverTask);
        receiver.start();
        receiver.join(5000);
        assertFalse(receiver.isAlive());
    }

    private ServerSocket mListening;

    /** Connects once the service listens on a socket other than the last one's. */
    private Socket connect() throws Exception {
        // Waits up to 5 s for a listening socket that differs from the one the previous call
        // connected to.
        for (int i = 0; i < 100 && (mService.receiverSocket == null || mService.receiverSocket == mListening); i++) {
            Thread.sleep(50);
        }
        mListening = mService.receiverSocket;
        return new Socket("127.0.0.1", 9005);
    }

    @Test
    public void cancellingTheReceivingFileDropsTheConnection() throws Exception {
        mService = Robolectric.buildService(FileTransferService.class, mIntent).create().get();
        mService.onBind(mIntent);
        Socket socket = connect();
        OutputStream out = socket.getOutputStream();
        // 24 is the header's length: 5 + 6 + 3 + 6 + 4 characters.
        out.write(24);
        out.write("movie::;;::mp4::;;::4000".getBytes("UTF-8"));
        // 1000 of the declared 4000 bytes is the 25 percent asserted below.
        out.write(new byte[1000]);
        for (int i = 0; i < 50 && (mEvents.isEmpty() || mEvents.get(0).getTransferPercent() < 25); i++) {
            Thread.sleep(50);
        }
        SharedFile movie = mEvents.get(0);
        // Status and percent are joined into one string so both show in a single failure message.
        assertEquals(SharedFile.FileStatus.RECEIVING + " 25", movie.getFileStatus() + " " + movie.getTransferPercent());
        mService.cancelTransfer(movie);
        // After the cancel, more bytes are written and the service must close the connection, so
        // the read below returns -1.
        out.write(new byte[1000]);
        socket.setSoTimeout(5000);
        assertEquals(-1, socket.getInputStream().read());
        Thread.sleep(200);
        // Exactly two events, both carrying the same SharedFile.
        assertEquals(Arrays.asList(movie, movie), mEvents);
    }

    /** Sends one file's header and bytes, then waits until the service drops the connection. */
    private void sendAndWaitForClose(String header, int size) throws Exception {
        Socket socket = connect();
        socket.setSoTimeout(5000);
        try {
            socket.getOutputStream().write(header.length());
            socket.getOutputStream().write(header.getBytes("UTF-8"));
            socket.getOutputStream().write(new byte[size]);
            assertEquals(-1, socket.getInputStream().read());
        } catch (SocketException reset) {
        }
        Thread.sleep(200);
    }

    @Test
    public void receiverOutlivesAHangUpAndAMissingFolderAndTakesFilesOnlyFromThePeer() throws Exception {
        mService = Robolectric.buildService(FileTransferService.class, mIntent).create().get();
        mService.onBind(mIntent);
        // A peer that connects and hangs up at once must not stop the receiver.
        connect().close();
        File folder = new File(Environment.getExternalStorageDirectory(), FileTransferService.FOLDER_NAME);
        // With the download folder deleted, the receiver is still expected to take the next file.
        assertTrue(folder.delete());
        sendAndWaitForClose("Holiday notes::;;::txt::;;::5", 5);
        assertEquals(2, mEvents.size());
        // Two events for the one file, whose name keeps its space.
        assertEquals(Arrays.asList(mEvents.get(0), mEvents.get(0)), mEvents);
        assertEquals("Holiday notes", mEvents.get(0).getFileName());
        assertTrue(folder.mkdir());
        mService.onBind(new Intent().putExtra(FileTransferService.P2P_IP, "127.0.0.2"));
        sendAndWaitForClose("Stranger::;;::txt::;;::5", 5);
        assertEquals(2, mEvents.size());
        assertEquals(0, folder.list().length);
    }
}
