package com.peltenor.freewificonnect.network;

import android.util.Log;

import com.peltenor.freewificonnect.model.network.Device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Pings addresses of the local network in a small thread pool and returns those that answer, with
 * their MACs from the ARP table. Blocking, so call it off the main thread.
 */
public class Pinger {

    private static final String LOGGER_TAG = Pinger.class.getSimpleName();
    private static final String ARP_TABLE = "/proc/net/arp";
    /**
     * Linux lists an entry that never got an answer with this all-zero address. Such rows are
     * dropped.
     */
    private static final String NO_MAC = "00:00:00:00:00:00";
    private static final int PING_TIMEOUT = 500;
    /**
     * At most 20 pings at once. With 254 silent addresses this is 13 rounds of 500 ms, about 6.5
     * s.
     */
    private static final int THREADS = 20;

    /**
     * Pings prefix.1 to prefix.254, e.g. "192.168.1" for the /24 of 192.168.1.x.
     */
    public static List<Device> getDevicesOnNetwork(String prefix) {
        List<String> ips = new ArrayList<>();
        // Skips .0 and .255, the network and broadcast addresses of the /24.
        for (int i = 1; i <= 254; i++) {
            ips.add(prefix + "." + i);
        }
        return getDevicesOnNetwork(ips);
    }

    /**
     * The devices among the given IPs that answer, in the order given.
     */
    public static List<Device> getDevicesOnNetwork(List<String> ips) {
        List<Device> devices = new ArrayList<>();
        ExecutorService executor = Executors.newFixedThreadPool(THREADS);
        try {
            List<Future<Boolean>> answers = new ArrayList<>();
            for (final String ip : ips) {
                answers.add(executor.submit(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return InetAddress.getByName(ip).isReachable(PING_TIMEOUT);
                    }
                }));
            }
            List<String> reachableIps = new ArrayList<>();
            // Futures are read in submission order, so the result keeps the order of ips however
            // the pings finish. get blocks until each ping ends.
            for (int i = 0; i < ips.size(); i++) {
                try {
                    if (answers.get(i).get()) {
                        reachableIps.add(ips.get(i));
                    }
                } catch (Exception e) {
                    // A failed or interrupted ping counts as no answer.
                    Log.d(LOGGER_TAG, "No answer from " + ips.get(i), e);
                }
            }
            // Read after the pings, which fill the ARP table.
            Map<String, String> macs = readArpTable();
            for (String ip : reachableIps) {
                devices.add(new Device(ip, macs.get(ip)));
            }
        } finally {
            // In finally, so no pool thread outlives the call even if reading the table throws.
            executor.shutdownNow();
        }
        return devices;
    }

    /**
     * IP -> MAC of the complete rows of the ARP table.
     */
    private static Map<String, String> readArpTable() {
        Map<String, String> macs = new HashMap<>();
        for (String[] row : readArpRows()) {
            // If an IP appears twice, the later row wins.
            macs.put(row[0], row[3]);
        }
        return macs;
    }

    /**
     * The rows of the ARP table that have a MAC: IP address, HW type, Flags, HW address, Mask,
     * Device.
     */
    public static List<String[]> readArpRows() {
        List<String[]> rows = new ArrayList<>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(ARP_TABLE));
            String line;
            while ((line = br.readLine()) != null) {
                // Columns are padded with runs of spaces. The header splits into more fields, but
                // its fourth field is not a MAC, so it is dropped.
                String[] splitted = line.trim().split(" +");
                // The pattern takes exactly 17 characters with colons at every third place.
                if (splitted.length >= 6 && splitted[3].matches("..:..:..:..:..:..") && !NO_MAC.equals(splitted[3])) {
                    rows.add(splitted);
                }
            }
        } catch (Exception e) {
            // Rows read before the failure are still returned. The list may be empty but is never
            // null.
            Log.e(LOGGER_TAG, "Reading the ARP table failed", e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    Log.e(LOGGER_TAG, "Closing the ARP table failed", e);
                }
            }
        }
        return rows;
    }
}
