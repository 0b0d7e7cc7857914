/*
 * Sends to the server, as one JSON array in a POST, only those models from the first list argument
 * that pass WiFiUtils.isWifiFreeOrPasswordKnown, and returns that filtered list.
 */
package com.peltenor.freewificonnect.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.helper.HttpUtility;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import com.peltenor.freewificonnect.constansts.ApiEndpoints;

public class UploadWifiAsyncTask extends AsyncTask<List<WifiModel>, Void, List<WifiModel>> {
	@SafeVarargs
	@Override
	protected final List<WifiModel> doInBackground(List<WifiModel>... params) {
		List<WifiModel> newWifis = new ArrayList<WifiModel>();
		for (WifiModel wifiModel : params[0]) {
			//Validate Current Wifi Status before update on server
			if(WiFiUtils.isWifiFreeOrPasswordKnown(wifiModel)) {
				newWifis.add(wifiModel);
			}
		}
		Gson gson = new GsonBuilder().create();
		// The POST is made even when no model passes, in which case an empty array is sent.
		String jsonText = gson.toJson(newWifis);
		try {
			HttpURLConnection httpURLConnection = HttpUtility.sendPostRequest(BaseApplication.getAppContext().getString(R.string.heroku_end_point, ApiEndpoints.UPDATE_WIFI), jsonText);
			String response = HttpUtility.readMultipleLinesRespone(httpURLConnection);
			// The response is only logged. Any exception, including one from reading it, makes the
			// task return null instead of the list. For example, if two of three models pass,
			// those two are returned on success and null on failure.
			Log.d("UploadWifiAsyncTask", response);
		} catch (Exception e) {
			// A failed request discards the whole result.
			newWifis = null;
		}
		return newWifis;
	}
}
