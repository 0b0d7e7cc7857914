/*
 * Fetches nearby Wi-Fi records from the server for a place given by locality, sub-admin area and
 * country, and parses the JSON array into WifiModel objects. It returns null on an empty reply or
 * on any failure, since every exception is caught and only printed.
 */
package com.peltenor.freewificonnect.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.helper.HttpUtility;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;
import com.peltenor.freewificonnect.constansts.ApiEndpoints;

public class DownloadWifiAsyncTask extends AsyncTask<Void, Void, List<WifiModel>> {

	private String localityName = null;
	private String subAdminArea = null;
	private String countryName = null;
	
	public DownloadWifiAsyncTask(String localityName, String subAdminArea,
			String countryName) {
		this.localityName = localityName;
		this.subAdminArea = subAdminArea;
		this.countryName = countryName;
	}

	@Override
	protected final List<WifiModel> doInBackground(Void... params) {
		List<WifiModel> downloadedWifis = null;
		try {
			// Query parameters are appended straight after the formatted endpoint. Each one is
			// skipped when null or blank and is URL-encoded as UTF-8, so a locality of New York
			// becomes localityName=New+York&.
			StringBuilder url = new StringBuilder(BaseApplication.getAppContext().getString(R.string.heroku_end_point, ApiEndpoints.GET_NEARBY_WIFI));
			if(localityName != null && !localityName.trim().isEmpty()) {
				url.append("localityName=").append(URLEncoder.encode(localityName, "UTF-8")).append("&");
			}
			if(subAdminArea != null && !subAdminArea.trim().isEmpty()) {
				url.append("subAdminArea=").append(URLEncoder.encode(subAdminArea, "UTF-8")).append("&");
			}
			if(countryName != null && !countryName.trim().isEmpty()) {
				url.append("countryName=").append(URLEncoder.encode(countryName, "UTF-8"));
			}
			HttpURLConnection httpURLConnection = HttpUtility.sendGetRequest(url.toString());
			String response = HttpUtility.readMultipleLinesRespone(httpURLConnection);
			if(!response.trim().isEmpty()) {
				Log.d("DownloadWifiAsyncTask", response);
				Gson gson = new GsonBuilder().create();
				// The TypeToken keeps the generic List<WifiModel> type, so Gson builds WifiModel
				// elements rather than untyped maps.
				downloadedWifis = gson.fromJson(response, new TypeToken<List<WifiModel>>(){}.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadedWifis;
	}
}
