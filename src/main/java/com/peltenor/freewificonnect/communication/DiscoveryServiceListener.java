package com.peltenor.freewificonnect.communication;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.Utils;
import com.peltenor.freewificonnect.events.BonjourServiceEvents;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;
import javax.jmdns.impl.JmDNSImpl;
import javax.jmdns.impl.ServiceEventImpl;

/**
 * Runs a JmDNS browse bound to the current Wi-Fi IP address. Resolved services are stored in a
 * static map of type to name to event, which is shared across all instances.
 */
public class DiscoveryServiceListener extends Thread
        implements ServiceTypeListener, ServiceListener {

    private static final String TAG_MULTICAST_LOCK = "MulticastLock ";
    private static final String LOGGER_TAG = DiscoveryServiceListener.class.getSimpleName();
    private static Map<String, HashMap<String, ServiceEvent>> mServiceEventList = new HashMap<>();
    private JmDNS mJmdns = null;
    private WifiManager.MulticastLock mLock = null;

    @Override
    public void run() {
        WifiManager wifi = (WifiManager) BaseApplication.getAppContext().getSystemService
                (Context.WIFI_SERVICE);
        try {
            // The static map is cleared at the start of each run, so results from any earlier
            // discovery are dropped. JmDNS calls back on its own threads, so each use of the map
            // holds its lock.
            synchronized (mServiceEventList) {
                mServiceEventList.clear();
            }
            Log.i(LOGGER_TAG, "got wifi service");
            int intaddr = wifi.getConnectionInfo().getIpAddress();
            Log.i(LOGGER_TAG, "got ip addr: " + intaddr);
            InetAddress bindingAddress;
            // The Wi-Fi IP is given as an int, so it is converted to bytes before the socket is
            // bound. With no Wi-Fi connection this is 0.
            byte[] byteAddr = Utils.intAddrToByteAddr(intaddr);
            bindingAddress = InetAddress.getByAddress(byteAddr);
            Log.i(LOGGER_TAG, "bindingAddress: " + bindingAddress.toString());
            // Android drops multicast packets unless a multicast lock is held, and mDNS depends on
            // them. The lock is reference counted, so each acquire needs a matching release.
            if (mLock == null) {
                mLock = wifi.createMulticastLock(TAG_MULTICAST_LOCK);
                Log.i(LOGGER_TAG, "lock created");
            }
            mLock.setReferenceCounted(true);
            mLock.acquire();
            Log.i(LOGGER_TAG, "lock acquired");

            mJmdns = JmDNS.create(bindingAddress, bindingAddress.getHostName());
            Log.i(LOGGER_TAG, "mJmdns init complete");
            mJmdns.addServiceTypeListener(this);
            Log.i(LOGGER_TAG, "service listener added: ");
        } catch (IOException e) {
            Log.e(LOGGER_TAG, e.getLocalizedMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * Releases the lock and closes JmDNS, which ends its listeners. Any exception, such as one
     * raised when run never finished setup, is printed and ignored.
     */
    public void stopDiscovery() {
        try {
            if (mLock.isHeld()) {
                mLock.release();
            }
            mJmdns.removeServiceTypeListener(this);
            // close() waits up to 5 s for JmDNS to cancel, so it runs off the caller's thread.
            final JmDNS jmdns = mJmdns;
            new Thread() {
                @Override
                public void run() {
                    try {
                        jmdns.close();
                    } catch (IOException e) {
                        Log.e(LOGGER_TAG, e.getLocalizedMessage(), e);
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(LOGGER_TAG, "stopDiscovery called");
    }

    /**
     * Get services discived so far
     *
     * @return mServiceEventList
     */
    public static Map<String, HashMap<String, ServiceEvent>> getDiscoveredServices() {
        return mServiceEventList;
    }

    @Override
    public void serviceTypeAdded(ServiceEvent serviceEvent) {
        // Every newly seen service type gets a service listener, so serviceAdded fires for its
        // instances.
        mJmdns.addServiceListener(serviceEvent.getType(), this);
        Log.d(LOGGER_TAG, "serviceTypeAdded: " + serviceEvent.getType());
    }

    @Override
    public void subTypeForServiceTypeAdded(ServiceEvent serviceEvent) {
        Log.d(LOGGER_TAG, "subTypeForServiceTypeAdded: " + serviceEvent.getType());
    }

    @Override
    public void serviceAdded(ServiceEvent serviceEvent) {
        Log.d(LOGGER_TAG, "serviceAdded: "
                + serviceEvent.getType() + " name:" + serviceEvent.getName());
        // Waits for the resolution (JmDNS's default timeout) and stores it: JmDNS does not always
        // call serviceResolved afterwards, e.g. when the records came with the PTR answer.
        ServiceInfo info = mJmdns.getServiceInfo(serviceEvent.getType(), serviceEvent.getName());
        if (info != null) {
            serviceResolved(new ServiceEventImpl((JmDNSImpl) mJmdns, serviceEvent.getType(), serviceEvent.getName(), info));
        }
    }

    @Override
    public void serviceRemoved(ServiceEvent serviceEvent) {
        Log.d(LOGGER_TAG, "serviceRemoved: "
                + serviceEvent.getType() + " name:" + serviceEvent.getName());
        synchronized (mServiceEventList) {
            if (mServiceEventList.containsKey(serviceEvent.getType())
                    && mServiceEventList.get(serviceEvent.getType()) != null) {
                mServiceEventList.get(serviceEvent.getType()).remove(serviceEvent.getName());
            }
        }
    }

    @Override
    public void serviceResolved(ServiceEvent serviceEvent) {
        Log.d(LOGGER_TAG, "serviceResolved:" + serviceEvent.getName());
        HashMap<String, ServiceEvent> eventHashMap;
        // Creates the per-type map on first use.
        synchronized (mServiceEventList) {
            if (mServiceEventList.containsKey(serviceEvent.getType())) {
                eventHashMap = mServiceEventList.get(serviceEvent.getType());
            } else {
                eventHashMap = new HashMap<>();
            }
            eventHashMap.put(serviceEvent.getName(), serviceEvent);
            mServiceEventList.put(serviceEvent.getType(), eventHashMap);
        }
        // Subscribers are expected to re-read getDiscoveredServices when they receive REFRESH.
        EventBus.getDefault().post(BonjourServiceEvents.REFRESH);
    }
}
