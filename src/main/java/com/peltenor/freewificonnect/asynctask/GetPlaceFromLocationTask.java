/*
 * Builds a Place for the first Location by running two independent lookups, the address and a
 * place image URL, each guarded by its own catch.
 */
package com.peltenor.freewificonnect.asynctask;

import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;

import com.peltenor.freewificonnect.communication.AddressManager;
import com.peltenor.freewificonnect.model.location.Place;

public class GetPlaceFromLocationTask extends
		AsyncTask<Location, Void, Place> {
	
	@Override
	protected Place doInBackground(Location... params) {
		Place place = new Place();
		Address address = null;
		String placeImgUrl = null;
		try {
			address = AddressManager.getAddressFromLatLong(params[0].getLatitude(), params[0].getLongitude());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(address != null) {
			place.setAddress(address);
		}
		
		try {
			placeImgUrl = AddressManager.getPlaceImgUrlFromLatLong(params[0].getLatitude(), params[0].getLongitude());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed lookup only leaves its field unset, so the task returns a Place even when both
		// lookups fail.
		if(placeImgUrl != null) {
			place.setPlaceImgUrl(placeImgUrl);
		}
		
		return place;
	}
}
