/*
 * Downloads offers for the id passed as the first execute argument, drops those whose app package
 * is already installed, and keeps one offer per app id. It returns the surviving offers in no set
 * order, or null on an empty reply or any exception.
 */
package com.peltenor.freewificonnect.asynctask;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.helper.HttpUtility;
import com.peltenor.freewificonnect.model.yamobi.OfferData;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import com.peltenor.freewificonnect.constansts.ApiEndpoints;

public class GetOffersAsyncTask extends AsyncTask<String, Void, List<OfferData>> {

	@Override
	protected List<OfferData> doInBackground(String... params) {
		PackageManager packageManager = BaseApplication.getAppContext().getPackageManager();
		try {
			// The argument is concatenated onto the offers endpoint path before that path is
			// formatted into the server URL.
			String url = BaseApplication.getAppContext().getString(R.string.heroku_end_point, ApiEndpoints.GET_OFFERS + params[0]);
			HttpURLConnection httpURLConnection = HttpUtility.sendGetRequest(url);
			String response = HttpUtility.readMultipleLinesRespone(httpURLConnection);
			if(!response.trim().isEmpty()) {
				Log.d("GetOffersAsyncTask", response);
				Map<Integer, OfferData> offerDataMap = new Hashtable<>();
				JsonParser jsonParser = new JsonParser();
				JsonArray jsonArray = jsonParser.parse(response).getAsJsonArray();
				for (JsonElement element : jsonArray) {
					Gson gson = new Gson();
					OfferData offerData = gson.fromJson(element, OfferData.class);
					try {
						// getPackageInfo throws NameNotFoundException when the package is not
						// installed, so only that catch path records the offer and offers for
						// installed apps are skipped.
						packageManager.getPackageInfo(offerData.getPackageName(), PackageManager.GET_ACTIVITIES);
					} catch (PackageManager.NameNotFoundException e) {
						// App not installed: keep the best-paying offer per app id
						OfferData mappedData = offerDataMap.get(offerData.getAppId());
						if(mappedData != null) {
							float mappedPayout = mappedData.getPayout();
							float payout = offerData.getPayout();
							// Only a strictly greater payout replaces the stored offer. For one
							// app id with payouts 1.5 then 2.0, the 2.0 offer stays, while an
							// equal payout keeps the first.
							if(payout > mappedPayout) {
								offerDataMap.put(offerData.getAppId(), offerData);
							}
						} else {
							offerDataMap.put(offerData.getAppId(), offerData);
						}
					}
				}
				return new ArrayList<>(offerDataMap.values());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
