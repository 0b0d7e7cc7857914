/*
 * Turns a Wi-Fi scan into models and picks the preferred open network among them. It reports that
 * network to the listener only when no saved configuration is current, or enabled and in range.
 * The scan list and the saved configurations both come from the WifiParams passed to the
 * constructor. All of the work, including the listener callback, runs on the AsyncTask worker
 * thread inside doInBackground.
 */
package com.peltenor.freewificonnect.asynctask;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.peltenor.freewificonnect.common.Utils;
import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.interfaces.OnWifiPrepareListener;
import com.peltenor.freewificonnect.model.WifiParams;

import java.util.ArrayList;
import java.util.List;

public class ConstructInRangeWifiListTask extends AsyncTask<Void, Void, Void> {
	
	private OnWifiPrepareListener mListener = null;
	private WifiParams mWifiParams = null;
	
	public ConstructInRangeWifiListTask(@NonNull WifiParams params, @NonNull OnWifiPrepareListener prepareListener) {
		mListener = prepareListener;
		mWifiParams = params;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		constructWifiPoints();
		return null;
	}
	
	private void constructWifiPoints() {
		
		List<ScanResult> scannedList = mWifiParams.getScannedList();
		List<WifiConfiguration> configuredList = mWifiParams.getConfigurationList();
		
		// With no scan list nothing is reported, even if configurations exist.
		if(scannedList != null) {
			
			List<WifiModel> wifiModelList = new ArrayList<WifiModel>(scannedList.size());
			WifiModel bestWifiModel = null;
			
			for (ScanResult scanResult : scannedList) {
				// Networks with a null or empty SSID are left out of both the best-network choice
				// and the in-range list.
				if(scanResult.SSID != null && !scanResult.SSID.isEmpty()) {
					
					String capability = scanResult.capabilities;
					NetworkCapabilityEnum networkCapability = Utils.getSecurity(capability);
					
					WifiModel wifiModel = new WifiModel();
					wifiModel.setSSID(scanResult.SSID.replace("\"", ""));
					wifiModel.setMacAddress(scanResult.BSSID);
					wifiModel.setLevel(scanResult.level);
					wifiModel.setCapability(networkCapability.name());
					
					if(networkCapability == NetworkCapabilityEnum.SECURITY_NONE) {
						if(bestWifiModel == null) {
							bestWifiModel = wifiModel;
						} else {
							// The current best is replaced when it compares greater than zero
							// against the candidate, so the lowest in WifiModel's ordering wins.
							// On a tie the earlier scan result is kept.
							if(bestWifiModel.compareTo(wifiModel) > 0) {
								bestWifiModel = wifiModel;
							}
						}
					}
					
					// Every network in range is listed, so a configured secured one counts too.
					wifiModelList.add(wifiModel);
				}
			}
			boolean connectedWithConfigured = false;
			if(configuredList != null) {
				for (WifiConfiguration configuration : configuredList) {
					
					if(configuration.SSID == null || configuration.SSID.replace("\"", "").isEmpty()) {
						continue;
					}
					
					WifiModel wifiModel = new WifiModel();
					// Quotes are stripped so the configured SSID matches the scanned models.
					wifiModel.setSSID(configuration.SSID.replace("\"", ""));
					wifiModel.setMacAddress(configuration.BSSID);
					// A configuration counts when it is CURRENT, or when it is ENABLED and equal,
					// under WifiModel equality, to one of the scanned models. The first such
					// configuration ends the loop and suppresses the suggestion.
					if((configuration.status == WifiConfiguration.Status.ENABLED && wifiModelList.contains(wifiModel))
							|| configuration.status == WifiConfiguration.Status.CURRENT) { //Already on the current network, or an enabled
																							//configured network is in range
						connectedWithConfigured = true;
						break;
					}
				}
			}
			if(!connectedWithConfigured && bestWifiModel != null) {
				mListener.onBestWifiFound(bestWifiModel);
			}
		}
	}
}
