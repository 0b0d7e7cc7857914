/*
 * A foreground-independent Android service that swaps files with one peer over a plain TCP socket.
 * A receiver thread listens on the transfer port, accepts one connection at a time from the bound
 * peer address and writes each incoming file under the app folder on external storage. After each
 * connection it starts a fresh listener. Outgoing files go into a queue, and a sender thread
 * drains it over a single connection. Both directions use the same framing: a one-byte header
 * length, a UTF-8 header of name, extension and size, the raw bytes, then an end marker when
 * another file follows. Volatile flags shared by the threads carry cancel requests and busy state,
 * which decides when the completion notification may show.
 */
package com.peltenor.freewificonnect.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.toolbox.FileTransferActivity;
import com.peltenor.freewificonnect.application.ApplicationLifecycleManager;
import com.peltenor.freewificonnect.events.filetransfer.FileReceivedEvent;
import com.peltenor.freewificonnect.events.filetransfer.TransferCancelledEvent;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.model.filetransfer.SharedFile;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import com.peltenor.freewificonnect.constansts.AnalyticsConstants;
import com.peltenor.freewificonnect.constansts.WifiConstants;

public class FileTransferService extends Service {

    private static final int NOTIFICATION_ID = 1;
    private String TAG = FileTransferService.class.getSimpleName();

    /**
     * Joins the name, extension and size fields inside the header, so a name that contains this
     * text splits into more than three parts and is skipped by the receiver.
     */
    final String FILE_INFO_SEPARATOR = "::;;::";
    /**
     * Sent between files only; its absence after a file tells the receiver the batch is over.
     */
    final String FILE_ENDING_SEPARATOR = "##EOF##";
    /**
     * Set in onBind and used both as the sender's destination and as the only address the receiver
     * accepts files from.
     */
    String p2pIp = null;
    IBinder mBinder = new ServiceBinder();
    /**
     * The sender thread adds and removes entries, while the bound client adds and removes entries
     * from its own thread, so the queue is a concurrent one.
     */
    volatile Queue<SharedFile> filesToBeShared = new ConcurrentLinkedQueue<SharedFile>();
    public static final String P2P_IP = "p2pIp";
    ServerSocket receiverSocket;
    /**
     * Cleared in onDestroy to stop the receiver from re-arming after its socket is closed.
     */
    volatile boolean isAlive = true;

    public static final String FOLDER_NAME = "FreeWifiConnect";

    volatile boolean cancelSending = false;
    volatile boolean cancelReceiving = false;
    volatile boolean isFileSendingInProgress = false;
    volatile boolean isFileReceivingInProgress = false;

    public FileTransferService() {
    }

    /**
     * Handles exactly one connection per server socket, then starts a new thread running this same
     * task, so listening continues until the service is destroyed.
     */
    Runnable receiverTask = new Runnable() {
        @Override
        public void run() {
            try {
                receiverSocket = new ServerSocket(WifiConstants.FILE_TRANSFER_PORT);
                // If the service was destroyed before the socket opened, closing it here makes
                // accept throw, and the false flag stops any restart.
                if (!isAlive) {
                    receiverSocket.close();
                }
                Log.d(TAG, "Server: Socket opened");

                Socket client = receiverSocket.accept();
                Log.d(TAG, "Server: connection done");

                // Files are taken only from the peer that the handshake gave.
                if (client.getInetAddress().getHostAddress().equals(p2pIp)) {
                    processIncomingFiles(client);
                }
                client.close();

                receiverSocket.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // restart listening for the next incoming connection
            if (isAlive) {
                initFileReceiver();
            }
        }
    };

    /**
     * Reads files until the stream ends or the end marker is missing, saving each under a free
     * name. It mutates the posted SharedFile in place so listeners see its status and percent
     * change. Any exception, including a cancel, posts TransferCancelledEvent and ends the
     * session.
     */
    private void processIncomingFiles(Socket socket) {

        if (!socket.isConnected())
            return;

        boolean fileExists = true;
        isFileReceivingInProgress = true;

        SharedFile receivedFile = null;

        try {

            BufferedInputStream inputStream = new BufferedInputStream(socket.getInputStream());

            while (fileExists) {

                int numberToRead = 0;

                // The sender writes the header length with write(int), which keeps only the low
                // eight bits, so this reads 0 to 255; -1 means the peer closed the stream. A zero
                // is neither branch and just reads the next byte.
                numberToRead = inputStream.read();

                if (numberToRead < 0) {
                    fileExists = false;
                    isFileReceivingInProgress = false;
                } else if (numberToRead > 0) {

                    byte[] fileNameAndType = new byte[Integer.valueOf(numberToRead)];
                    new DataInputStream(inputStream).readFully(fileNameAndType);

                    String fileInfo = new String(fileNameAndType, Charset.forName("utf-8")).trim();

                    if (fileInfo == null || fileInfo.trim().isEmpty())
                        continue;

                    String[] infos = fileInfo.split(FILE_INFO_SEPARATOR);

                    // A malformed header is skipped after its bytes were consumed, so the next
                    // byte is taken as the next header length.
                    if (infos == null || infos.length != 3)
                        continue;

                    receivedFile = new SharedFile();
                    // Only the final name component is kept, so the file lands directly in the app
                    // folder whatever path the peer sends.
                    receivedFile.setFileName(getLastPathSegment(infos[0]));
                    receivedFile.setFileExtension(getLastPathSegment(infos[1]));
                    // A non-numeric size throws here and ends the whole session through the outer
                    // handler.
                    receivedFile.setFileSize(Long.valueOf(infos[2]));
                    receivedFile.setFileStatus(SharedFile.FileStatus.RECEIVING);
                    receivedFile.setTransferPercent(0);

                    EventBus.getDefault().post(new FileReceivedEvent(receivedFile));

                    String fileName = getFileName(receivedFile.getFileName(), receivedFile.getFileExtension());

                    File file = new File(Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME, fileName + "." + receivedFile.getFileExtension());

                    FileOutputStream fileOS = new FileOutputStream(file);
                    long fileSize = receivedFile.getFileSize();
                    // Uses the file size when under 16 KiB; a zero-size file skips the loop and
                    // leaves an empty file.
                    int bufferSize = fileSize < 16 * 1024 ? (int) fileSize : 16 * 1024;
                    byte[] buf = new byte[bufferSize];
                    int len;

                    while (fileSize > 0) {
                        len = inputStream.read(buf);
                        fileOS.write(buf, 0, len);
                        fileSize -= len;
                        // Shrinking the buffer to the remaining count keeps the last read from
                        // consuming the end marker or the next header. For a 40000-byte file, two
                        // full 16384 reads leave 7232, so the third buffer is 7232 bytes.
                        if (fileSize < buf.length) {
                            int newBufferSize = (int) fileSize;
                            buf = new byte[newBufferSize];
                        }

                        // The percent is taken from the remaining count; after the first 16384 of
                        // 40000 bytes it is 16384*100/40000 = 40.
                        int progress = (int) ((receivedFile.getFileSize() - fileSize) * 100 / receivedFile.getFileSize());
                        receivedFile.setTransferPercent(progress);

                        if (cancelReceiving) {
                            // The flag is reset before throwing so the next incoming file is not
                            // cancelled too.
                            cancelReceiving = false;
                            socket.close();
                            throw new IOException("Error");
                        }
                    }

                    fileOS.close();
                    receivedFile.setTransferPercent(100);
                    receivedFile.setFileStatus(SharedFile.FileStatus.COMPLETED);

                    AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.SHARE_FILES, AnalyticsConstants.FILE_RECEIVED, null);

                    byte[] fileEndingBytes = new byte[FILE_ENDING_SEPARATOR.getBytes(Charset.forName("utf-8")).length];
                    // After the last file the sender closes the stream, so this read returns -1 or
                    // a short, non-matching result and the loop ends.
                    int bytesRead = inputStream.read(fileEndingBytes);
                    String fileEnding = new String(fileEndingBytes, Charset.forName("utf-8"));

                    if (bytesRead > 0 && fileEnding != null && fileEnding.equals(FILE_ENDING_SEPARATOR)) {
                        fileExists = true;
                    } else {
                        fileExists = false;
                        isFileReceivingInProgress = false;
                        showTransferCompletedNotification();
                    }

                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            EventBus.getDefault().post(new TransferCancelledEvent(receivedFile));
            isFileReceivingInProgress = false;
        }

    }

    /**
     * Keeps one connection open and sends queued files in order. The head file is peeked, not
     * polled, so it stays counted and cancellable while in flight and is removed only after its
     * bytes are written. On any IOException the head file is dropped and reported cancelled, and
     * the rest are retried on a new thread and connection.
     */
    private void startSharingFiles() {

        new Thread(new Runnable() {
            public void run() {
                Socket cleintSocket = new Socket();
                try {

                    // Binding to null takes an ephemeral local port on any address before
                    // connecting.
                    cleintSocket.bind(null);
                    // A peer that does not answer within five seconds raises an IOException, which
                    // drops the head file and retries the rest.
                    cleintSocket.connect(new InetSocketAddress(p2pIp, WifiConstants.FILE_TRANSFER_PORT), 5000);

                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(cleintSocket.getOutputStream());

                    while (filesToBeShared.peek() != null) {

                        SharedFile sharedFile = filesToBeShared.peek();
                        File file = new File(sharedFile.getFilePath());

                        // file size
                        sharedFile.setFileSize(file.length());

                        // write file name, file type and file size
                        String fileInfo = sharedFile.getFileName() + FILE_INFO_SEPARATOR + sharedFile.getFileExtension() + FILE_INFO_SEPARATOR + sharedFile.getFileSize();
                        // With header "a::;;::txt::;;::40000" the byte count is 21, which is
                        // written first as the single length byte.
                        byte[] fileInfoBytes = fileInfo.getBytes(Charset.forName("utf-8"));
                        bufferedOutputStream.write(fileInfoBytes.length);
                        bufferedOutputStream.flush();
                        bufferedOutputStream.write(fileInfoBytes);
                        bufferedOutputStream.flush();

                        // write file
                        FileInputStream inputStream = new FileInputStream(file);
                        long fileSize = sharedFile.getFileSize();
                        int bufferSize = fileSize < 16 * 1024 ? (int) fileSize : 16 * 1024;
                        byte[] buf = new byte[bufferSize];
                        int len;
                        // Cleared per file so a cancel request left from an earlier file does not
                        // stop this one.
                        cancelSending = false;
                        sharedFile.setFileStatus(SharedFile.FileStatus.SENDING);
                        while (fileSize > 0) {
                            len = inputStream.read(buf);
                            bufferedOutputStream.write(buf, 0, len);
                            fileSize -= len;
                            // Shrinks the buffer to the bytes left, matching the receiver's loop,
                            // so the final read takes exactly the rest of the file.
                            if (fileSize < buf.length) {
                                int newBufferSize = (int) fileSize;
                                buf = new byte[newBufferSize];
                            }

                            int progress = (int) ((sharedFile.getFileSize() - fileSize) * 100 / sharedFile.getFileSize());
                            sharedFile.setTransferPercent(progress);

                            if (cancelSending) {
                                cancelSending = false;
                                cleintSocket.close();
                                throw new IOException("Error");
                            }

                        }

                        inputStream.close();
                        sharedFile.setFileStatus(SharedFile.FileStatus.COMPLETED);
                        bufferedOutputStream.flush();

                        filesToBeShared.poll();

                        AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.SHARE_FILES, AnalyticsConstants.FILE_SENT, null);

                        // The marker tells the receiver to expect another header; a file queued
                        // after this check is still sent because the loop peeks again.
                        if (filesToBeShared.peek() != null) {
                            bufferedOutputStream.write(FILE_ENDING_SEPARATOR.getBytes(Charset.forName("utf-8")));
                            bufferedOutputStream.flush();

                        } else {
                            isFileSendingInProgress = false;
                            showTransferCompletedNotification();
                           bufferedOutputStream.close();
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        cleintSocket.close();
                    } catch (IOException closeFailed) {
                        closeFailed.printStackTrace();
                    }

                    // The file removed here is the one that was at the head when the failure
                    // happened, which is the one being sent unless the queue changed.
                    SharedFile sharedFile = filesToBeShared.poll();
                    EventBus.getDefault().post(new TransferCancelledEvent(sharedFile));

                    if (filesToBeShared.size() > 0) {
                        isFileSendingInProgress = true;
                        startSharingFiles();
                    } else {
                        isFileSendingInProgress = false;
                    }

                }
            }
        }).start();

    }

    /**
     * Shows a notification only when neither direction is busy and the app is in the background.
     * Both threads call it, so whichever finishes last posts it. The fixed id makes a later
     * notification replace an earlier one.
     */
    private void showTransferCompletedNotification() {

        if (!isFileSendingInProgress && !isFileReceivingInProgress && !ApplicationLifecycleManager.isAppInForeground()) {

            Intent mainIntent = new Intent(this, FileTransferActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.file_transfer_completed_text))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                    .setContentIntent(contentIntent)
                    .setOnlyAlertOnce(true);

            builder.setSound(null);
            builder.setAutoCancel(true);

            Notification n;
            // build() exists from Jelly Bean on; older versions use getNotification().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                n = builder.build();
            } else {
                n = builder.getNotification();
            }
            // Assigning defaults replaces any defaults set before, leaving vibration as the only
            // default with no sound.
            n.defaults = Notification.DEFAULT_VIBRATE;

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            notificationManagerCompat.notify(NOTIFICATION_ID, n);

        }

    }

    /**
     * Starts a sender thread only when none is running; otherwise the running loop reaches this
     * file through its next peek.
     */
    public void addFileForSharing(SharedFile sharedFile) {

        filesToBeShared.add(sharedFile);

        Log.d("FileTransfer", "isFileSendingInProgress" + isFileSendingInProgress);

        // check if file is being sent
        if (!isFileSendingInProgress) {
            isFileSendingInProgress = true;
            startSharingFiles();
        }

    }

    /**
     * A waiting file is simply removed from the queue. A file being sent or received is stopped by
     * a flag that the matching copy loop checks after each chunk. Any other status does nothing.
     */
    public void cancelTransfer(SharedFile sharedFile) {

        if (sharedFile != null) {

            if (sharedFile.getFileStatus() == SharedFile.FileStatus.WAITING) {
                filesToBeShared.remove(sharedFile);
            } else if (sharedFile.getFileStatus() == SharedFile.FileStatus.SENDING) {
                cancelSending = true;
            } else if (sharedFile.getFileStatus() == SharedFile.FileStatus.RECEIVING) {
                cancelReceiving = true;
            }

        }

    }

    /**
     * The count includes the file currently being sent, since it leaves the queue only after
     * completion.
     */
    public int getFileSendingCount() {
        return filesToBeShared.size();
    }

    private String getLastPathSegment(String name) {
        return new File(name).getName();
    }

    /**
     * Tries the plain name, then appends _1, _2 and so on until no file with that name exists, and
     * creates the empty file to claim it. With photo.jpg present, "photo" becomes "photo_1".
     */
    private String getFileName(String fileName, String fileExtension) {

        String updatedFileName = fileName;
        boolean isSaved = false;
        int i = 0;

        while (!isSaved) {

            if (i > 0) {
                updatedFileName = fileName + "_" + i;
            }

            final File file = new File(Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME, updatedFileName + "." + fileExtension);

            if (!file.exists()) {

                try {
                    file.createNewFile();
                    isSaved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // The folder can't take the file: opening it fails next and cancels the transfer.
                    break;
                }

            } else {
                i++;
            }

        }

        return updatedFileName;
    }

    public class ServiceBinder extends Binder {
        public FileTransferService getService() {
            return FileTransferService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver starts before any client binds, so p2pIp may still be null. It is read only
        // when a connection is accepted.
        initFileReceiver();
        createDirIfNotExists(FOLDER_NAME);
    }

    private void initFileReceiver() {
        new Thread(receiverTask).start();
    }

    /**
     * Returns false only when the folder is missing and mkdirs fails; an existing folder returns
     * true.
     */
    public boolean createDirIfNotExists(String path) {

        boolean ret = true;

        File file = new File(Environment.getExternalStorageDirectory(), path);

        if (!file.exists()) {

            if (!file.mkdirs()) {
                Log.e("TravellerLog :: ", "Problem creating folder");
                ret = false;
            }

        }

        return ret;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // Each bind replaces the peer address used by the receiver filter and the sender.
        p2pIp = intent.getStringExtra(P2P_IP);
        return mBinder;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set before closing so the receiver thread, woken by the close, does not
        // start listening again.
        isAlive = false;
        if (receiverSocket != null)
            try {
                receiverSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

}
