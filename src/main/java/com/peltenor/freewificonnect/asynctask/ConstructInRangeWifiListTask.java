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
	
	/**
	 * Picks the best free network in range, and offers it only when no configured network is
	 * current or in range.
	 */
	private void constructWifiPoints() {
		
		List<ScanResult> scannedList = mWifiParams.getScannedList();
		List<WifiConfiguration> configuredList = mWifiParams.getConfigurationList();
		
		if(scannedList != null) {
			
			List<WifiModel> wifiModelList = new ArrayList<WifiModel>(scannedList.size());
			WifiModel bestWifiModel = null;
			
			for (ScanResult scanResult : scannedList) {
				if(scanResult.SSID != null && !scanResult.SSID.isEmpty()) {
					
					String capability = scanResult.capabilities;
					NetworkCapabilityEnum networkCapability = Utils.getSecurity(capability);
					
					if(networkCapability == NetworkCapabilityEnum.SECURITY_NONE) {
						
						WifiModel wifiModel = new WifiModel();
						wifiModel.setSSID(scanResult.SSID.replace("\"", ""));
						wifiModel.setMacAddress(scanResult.BSSID);
						wifiModel.setLevel(scanResult.level);
						wifiModel.setCapability(networkCapability.name());
						
						if(bestWifiModel == null) {
							bestWifiModel = wifiModel;
						} else {
							// A positive compareTo means the new model ranks ahead of the current
							// best, so the best ends up as the minimum under WifiModel ordering.
							if(bestWifiModel.compareTo(wifiModel) > 0) {
								bestWifiModel = wifiModel;
							}
						}
						
						wifiModelList.add(wifiModel);
					}
				}
				// This check runs inside the scan loop, so onBestWifiFound can fire once per scan
				// result with the best found so far.
				boolean connectedWithConfigured = false;
				if(configuredList != null && !configuredList.isEmpty()) {
					for (WifiConfiguration configuration : configuredList) {
						
						if(configuration.SSID == null || configuration.SSID.replace("\"", "").isEmpty()) {
							continue;
						}
						
						WifiModel wifiModel = new WifiModel();
						// The configured SSID keeps its quotes here, so contains() matches a
						// scanned model only if WifiModel equality does not rely on that SSID
						// text.
						wifiModel.setSSID(configuration.SSID);
						wifiModel.setMacAddress(configuration.BSSID);
						if((configuration.status == WifiConfiguration.Status.ENABLED && wifiModelList.contains(wifiModel))
								|| configuration.status == WifiConfiguration.Status.CURRENT) { //Already on the current network, or an enabled
																								//configured network is in range
							connectedWithConfigured = true;
							break;
						}
					}
					// Nothing is reported when there are no configured networks at all, even if a
					// free network was found.
					if(!connectedWithConfigured && bestWifiModel != null) {
						mListener.onBestWifiFound(bestWifiModel);
					}
				}
			}
		}
	}
}
