/*
 * Exchanges identities between two peers of a peer-to-peer group over one TCP connection on
 * WifiConstants.FILE_TRANSFER_PORT. The group owner listens, reads a "mac,ip" string from the
 * connecting peer and answers with its own P2P MAC. The other peer connects to the owner's IP,
 * sends its own "mac,ip" and reads back the owner's MAC. Both sides accept only String objects
 * when deserializing. When the work ends, whether or not it succeeded, a sticky IpLocatedEvent
 * carries the peer's MAC and IP, which stay null if the exchange failed.
 */
package com.peltenor.freewificonnect.asynctask.network;

import android.os.AsyncTask;
import android.util.Log;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.events.network.IpLocatedEvent;
import com.peltenor.freewificonnect.helper.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import com.peltenor.freewificonnect.constansts.WifiConstants;

public class HandshakeTask extends AsyncTask<Void, Void, Void> {

    /**
     * Chooses the role; set only by the constructors and read in both doInBackground and
     * onPostExecute.
     */
    private boolean isGroupOwner;
    private String groupOwnerIp;
    private String mac;
    String TAG = HandshakeTask.class.getSimpleName();
    private String ip;

    /**
     * Group-owner role: the task waits for the peer to connect.
     */
    public HandshakeTask() {
        isGroupOwner = true;

    }

    /**
     * Client role: groupOwnerIp is both the connect target and the IP reported in the event.
     */
    public HandshakeTask(String groupOwnerIp) {
        this.groupOwnerIp = groupOwnerIp;
        isGroupOwner = false;
    }

    /**
     * The overridden resolveClass rejects every class except String, and proxy classes are always
     * rejected, so a peer can only deliver strings.
     */
    private static ObjectInputStream openStringInput(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in handshake");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in handshake");
            }
        };
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (isGroupOwner) {
            ServerSocket serverSocket = null;
            Socket client = null;
            try {
                serverSocket = new ServerSocket(WifiConstants.FILE_TRANSFER_PORT);

                Log.d(TAG, "Server: Socket opened");
                // Blocks until one peer connects; each task serves a single client.
                client = serverSocket.accept();
                Log.d(TAG, "Server: connection done");
                ObjectInputStream inputdata = openStringInput(client.getInputStream());
                String macIp = (String) inputdata.readObject();
                Log.d(TAG, "server: get Data " + macIp);
                if (StringUtils.isNonEmpty(macIp)) {
                    String[] items = macIp.split(",");
                    if (items != null && items.length == 2) {
                        mac = items[0];
                        ip = items[1];
                    }
                }
                Log.d(TAG, "server: get Data done");

                String macAddreess = BaseApplication.getP2pMacAddress();
                // Without a local P2P MAC, nothing is sent back.
                if (macAddreess != null) {
                    ObjectOutputStream oos = new ObjectOutputStream(
                            client.getOutputStream());
                    oos.writeObject(macAddreess);
                    Log.d(TAG, "server: set Data " + macAddreess);

                    inputdata.close();
                    oos.close();
                }
                serverSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed after a failure too, so the next handshake can listen on the port again.
                close(client);
                close(serverSocket);
            }
        } else {

            Socket cleintSocket = new Socket();
            try {
                // Binding to null picks an ephemeral local port and any local address before
                // connecting.
                cleintSocket.bind(null);
                // Gives up after 5000 ms if the owner is not listening; the exception is caught
                // below and mac stays null.
                cleintSocket.connect((new InetSocketAddress(groupOwnerIp, WifiConstants.FILE_TRANSFER_PORT)), 5000);
                Log.d(TAG, "client: Socket opened");

                Log.d(TAG, "client: set Data ");
                ObjectOutputStream oos = new ObjectOutputStream(
                        cleintSocket.getOutputStream());
                // Uses the same comma-joined "mac,ip" format that the owner side splits.
                String macIp = BaseApplication.getP2pMacAddress() + "," + WiFiUtils.getLocalIPAddress();
                oos.writeObject(macIp);
                Log.d(TAG, "client: set Data done");

                ObjectInputStream ois = openStringInput(cleintSocket.getInputStream());
                // Only the owner's MAC comes back, because the owner's IP is already known as
                // groupOwnerIp.
                mac = (String) ois.readObject();
                Log.d(TAG, "client: get Data done" + mac);

                ois.close();
                oos.close();
                cleintSocket.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close(cleintSocket);
            }
        }
        return null;
    }

    /**
     * Null-tolerant close that logs and swallows IOException, so cleanup in finally cannot throw.
     */
    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (isGroupOwner) {
            // Sticky posting keeps the latest event for subscribers that register after the task
            // finishes.
            EventBus.getDefault().postSticky(new IpLocatedEvent(mac, ip));
        } else {
            EventBus.getDefault().postSticky(new IpLocatedEvent(mac, groupOwnerIp));
        }
    }
}
