package com.peltenor.freewificonnect.asynctask;

import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.peltenor.freewificonnect.common.Utils;
import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.interfaces.OnWifiPrepareListener;
import com.peltenor.freewificonnect.model.WifiParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Constructing separate wifi lists from available scanned wifi
 * and wifi downloaded from server.
 */
public class ConstructAllWifiListTask extends AsyncTask<Void, Void, Void> {
	
	private OnWifiPrepareListener mListener = null;
	private WifiParams mWifiParams = null;
	
	public ConstructAllWifiListTask(@NonNull WifiParams params, @NonNull OnWifiPrepareListener prepareListener) {
		mListener = prepareListener;
		mWifiParams = params;
	}
	
	/**
	 * Runs the whole classification on the worker thread, so the listener callbacks below are also
	 * invoked off the UI thread.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		constructWifiPoints();
		return null;
	}
	
	private void constructWifiPoints() {
		
		List<ScanResult> scannedList = mWifiParams.getScannedList();
		List<WifiModel> downloadedList = mWifiParams.getDownloadedList();
		
		// Null lists are treated as empty so both loops and the isEmpty check below work without
		// null checks.
		if(scannedList == null) scannedList = new ArrayList<>(0);
		if(downloadedList == null) downloadedList = new ArrayList<>(0);
		
		Set<WifiModel> freeInRangeWifi = new HashSet<WifiModel>();
		Set<WifiModel> securedInRangeWifi = new HashSet<WifiModel>();
		Set<WifiModel> sharedInRangeWifi = new HashSet<WifiModel>();
		
		Set<WifiModel> freeDownloadedWifi = new HashSet<WifiModel>();
		Set<WifiModel> securedDownloadedWifi = new HashSet<WifiModel>();
		Set<WifiModel> sharedDownloadedWifi = new HashSet<WifiModel>();
		
		// First association of scanned results with available hotspots' info
		for (ScanResult scanResult : scannedList) {
			// Hidden networks report no SSID and are skipped, so they never appear in any output
			// list.
			if(scanResult.SSID == null || scanResult.SSID.isEmpty()) continue;
			
			WifiModel wiFiModel = new WifiModel();
			// Quotes are stripped so scanned SSIDs match the unquoted form used by the other
			// records.
			wiFiModel.setSSID(scanResult.SSID.replace("\"", ""));
			wiFiModel.setMacAddress(scanResult.BSSID);
			wiFiModel.setLevel(scanResult.level);
			wiFiModel.setScanned(Boolean.TRUE);
			
			String capability = scanResult.capabilities;
			NetworkCapabilityEnum networkCapability = Utils.getSecurity(capability);
			wiFiModel.setCapability(networkCapability.name());
			
			// Add appropriate model to respective set one by one
			if(networkCapability == NetworkCapabilityEnum.SECURITY_NONE) {
				freeInRangeWifi.add(wiFiModel);
			} else {
				securedInRangeWifi.add(wiFiModel);
			}
		}
		
		List<WifiModel> securedToDelete = new ArrayList<WifiModel>();
		if(!downloadedList.isEmpty()) {
			for (WifiModel wifiModel : downloadedList) {
				// Downloaded entries are compared against the scanned sets through WifiModel
				// equality, so they are only matched when that equality holds between a scanned
				// and a downloaded model.
				if(wifiModel.getCapability() != null && wifiModel.getCapability().equals(NetworkCapabilityEnum.SECURITY_NONE.name())) { //Free (with or without password)
					if(!freeInRangeWifi.contains(wifiModel)) {
						// Free downloaded Wifi point
						wifiModel.setScanned(Boolean.FALSE);
						freeDownloadedWifi.add(wifiModel);
					}
				} else if(securedInRangeWifi.contains(wifiModel) && wifiModel.getPassword() != null) {
					// Shared Wifi point
					wifiModel.setScanned(Boolean.TRUE);
					sharedInRangeWifi.add(wifiModel);
					securedToDelete.add(wifiModel);
				} else if(!securedInRangeWifi.contains(wifiModel)) {
					wifiModel.setScanned(Boolean.FALSE);
					if(wifiModel.getPassword() != null) {
						// Shared Wifi point
						sharedDownloadedWifi.add(wifiModel);
					} else {
						// Secured but downloaded wifi point
						securedDownloadedWifi.add(wifiModel);
					}
				}
			}
		} else {
			// Downloaded list is empty, so calculating shared wifis
			// locally from saved records (if possible).
			// Without server data, a secured network counts as shared only if a stored record for
			// its MAC equals it and holds a password.
			for (WifiModel securedWifi : securedInRangeWifi) {
				WifiModel saved = WifiModel.load(securedWifi.getMacAddress());
				if(saved != null && saved.equals(securedWifi)
						&& saved.getPassword() != null) {
					sharedInRangeWifi.add(securedWifi);
					securedToDelete.add(securedWifi);
				}
			}
		}
		// Removing all details of these shared mapped records
		securedInRangeWifi.removeAll(securedToDelete);
		
		// Notifying listener
		mListener.onFreeWifiPrepared(new ArrayList<WifiModel>(freeInRangeWifi), new ArrayList<WifiModel>(freeDownloadedWifi));
		mListener.onSecuredWifiPrepared(new ArrayList<WifiModel>(securedInRangeWifi), new ArrayList<WifiModel>(securedDownloadedWifi));
		mListener.onSharedWifiPrepared(new ArrayList<WifiModel>(sharedInRangeWifi), new ArrayList<WifiModel>(sharedDownloadedWifi));
		
		// Only in-range counts are reported; downloaded entries are left out of this summary.
		mListener.onWifiResult(freeInRangeWifi.size(), sharedInRangeWifi.size());
	}
}
