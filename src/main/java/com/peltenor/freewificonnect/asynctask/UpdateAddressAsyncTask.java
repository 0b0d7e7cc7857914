/*
 * Reverse-geocodes each WifiModel in the list from its coordinates and saves the country,
 * locality, admin area, sub-admin area and sub-locality it gets back through insert.
 */
package com.peltenor.freewificonnect.asynctask;

import android.location.Address;
import android.os.AsyncTask;

import com.peltenor.freewificonnect.communication.AddressManager;
import com.peltenor.freewificonnect.dao.WifiModel;

import java.util.List;

public class UpdateAddressAsyncTask extends AsyncTask<Void, Void, Void> {
	
	private List<WifiModel> mWifiModels = null;
	
	public UpdateAddressAsyncTask(List<WifiModel> wifiModels) {
		mWifiModels = wifiModels;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		for (WifiModel wifiModel : mWifiModels) {
			Address address = null;
			if(wifiModel.getLatitude() != null) {
				try {
					address = AddressManager.getAddressFromLatLong(wifiModel.getLatitude(), wifiModel.getLongitude());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A model is inserted only when an address was found. A missing latitude or a failed
			// lookup leaves it unchanged and unsaved, and the loop moves on to the next model.
			if(address != null) {
				wifiModel.setCountryName(address.getCountryName());
				wifiModel.setLocalityName(address.getLocality());
				wifiModel.setAdminArea(address.getAdminArea());
				wifiModel.setSubAdminArea(address.getSubAdminArea());
				wifiModel.setSubLocalityName(address.getSubLocality());
				wifiModel.insert();
			}
		}
		return null;
	}
}
