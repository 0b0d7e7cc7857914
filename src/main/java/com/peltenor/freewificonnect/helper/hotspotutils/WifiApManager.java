package com.peltenor.freewificonnect.helper.hotspotutils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.peltenor.freewificonnect.network.Pinger;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Turns the portable hotspot on and off through WifiManager's hidden methods, and lists its clients.
 */
public class WifiApManager {

	private static final String LOGGER_TAG = WifiApManager.class.getSimpleName();
	/**
	 * Pings run one after another, so a scan with five silent clients can wait about 5 × 300 ms =
	 * 1.5 s before the listener is called.
	 */
	private static final int REACHABLE_TIMEOUT = 300;

	private final WifiManager mWifiManager;
	private final Context mContext;

	public WifiApManager(Context context) {
		mContext = context;
		// Looked up on the application context, so the manager is not tied to the activity or
		// service passed in.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Starts or stops the hotspot with the given configuration; Wi-Fi is turned off before it
	 * starts, since the radio cannot do both. False when the phone has no such method or refuses.
	 */
	public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
		try {
			// Looked up before Wi-Fi is turned off. A phone without the method throws here and
			// keeps Wi-Fi as it was.
			Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			if (enabled) {
				mWifiManager.setWifiEnabled(false);
			}
			// An exception thrown inside the hidden method arrives wrapped and is caught below, so
			// the caller gets false.
			return (Boolean) method.invoke(mWifiManager, wifiConfig, enabled);
		} catch (Exception e) {
			Log.e(LOGGER_TAG, "setWifiApEnabled failed", e);
			return false;
		}
	}

	/**
	 * False when the phone has no such method.
	 */
	public boolean isWifiApEnabled() {
		try {
			Method method = mWifiManager.getClass().getMethod("isWifiApEnabled");
			return (Boolean) method.invoke(mWifiManager);
		} catch (Exception e) {
			Log.e(LOGGER_TAG, "isWifiApEnabled failed", e);
			return false;
		}
	}

	/**
	 * Reads the hotspot's clients from the ARP table on a worker thread: the rows with a MAC on a
	 * wlan or ap device; with onlyReachables, only those that answer (the others are not pinged).
	 * The listener is called on the main thread.
	 */
	public void getClientList(final boolean onlyReachables, final FinishScanListener finishListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<ClientScanResult> result = new ArrayList<ClientScanResult>();
				for (String[] row : Pinger.readArpRows()) {
					// Index 5 is the Device column. readArpRows keeps only rows of six or more
					// fields.
					String device = row[5];
					if (device.startsWith("wlan") || device.startsWith("ap")) {
						try {
							// Without onlyReachables no ping is sent and isReachable stays false.
							boolean isReachable = onlyReachables && InetAddress.getByName(row[0]).isReachable(REACHABLE_TIMEOUT);
							if (!onlyReachables || isReachable) {
								result.add(new ClientScanResult(row[0], row[3], device, isReachable));
							}
						} catch (Exception e) {
							// A failing address is only skipped. The rest of the table is still
							// listed.
							Log.e(LOGGER_TAG, "Pinging " + row[0] + " failed", e);
						}
					}
				}
				// Posted only after the loop, so the worker never touches the list once the
				// listener has it.
				new Handler(mContext.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						finishListener.onFinishScan(result);
					}
				});
			}
		}).start();
	}
}
