/*
 * Loads stored Wi-Fi records with distances measured from the center of the first LatLngBounds.
 * Only the center is passed on; the bounds' edges play no part here.
 */
package com.peltenor.freewificonnect.asynctask;

import android.location.Address;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLngBounds;
import com.peltenor.freewificonnect.dao.WifiModel;

import java.util.List;

public class GetWifiInBoundsAsyncTask extends AsyncTask<LatLngBounds, Address, List<WifiModel> > {
	
	@Override
	protected List<WifiModel> doInBackground(LatLngBounds... params) {
		LatLngBounds bounds = params[0];
		List<WifiModel> wifiModels = WifiModel.loadAllWifiWithDistance(bounds.getCenter().latitude, bounds.getCenter().longitude);
		return wifiModels;
	}
}
