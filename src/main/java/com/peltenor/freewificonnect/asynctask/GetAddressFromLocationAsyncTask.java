/*
 * Reverse-geocodes the first Location passed to execute into an Address on a worker thread,
 * returning null when the lookup throws.
 */
package com.peltenor.freewificonnect.asynctask;

import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;

import com.peltenor.freewificonnect.communication.AddressManager;

public class GetAddressFromLocationAsyncTask extends
		AsyncTask<Location, Void, Address> {
	
	@Override
	protected Address doInBackground(Location... params) {
		Address address = null;
		try {
			address = AddressManager.getAddressFromLatLong(params[0].getLatitude(), params[0].getLongitude());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address;
	}
}
