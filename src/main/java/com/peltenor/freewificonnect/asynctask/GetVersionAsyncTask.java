/*
 * Fetches the latest version numbers from the server and returns them as a VersionModel, or null
 * when the reply is empty or anything fails.
 */
package com.peltenor.freewificonnect.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.helper.HttpUtility;
import com.peltenor.freewificonnect.model.VersionModel;

import java.net.HttpURLConnection;
import com.peltenor.freewificonnect.constansts.ApiEndpoints;

public class GetVersionAsyncTask extends AsyncTask<String, Void, VersionModel> {

	@Override
	protected VersionModel doInBackground(String... params) {
		try {
			String url = BaseApplication.getAppContext().getString(R.string.heroku_end_point, ApiEndpoints.GET_VERSION);
			HttpURLConnection httpURLConnection = HttpUtility.sendGetRequest(url);
			String response = HttpUtility.readMultipleLinesRespone(httpURLConnection);
			if(!response.trim().isEmpty()) {
				Log.d("GetVersionAsyncTask", response);
				JsonParser jsonParser = new JsonParser();
				// The reply must be a JSON object with integer fields VersionFree and VersionPro.
				// A missing field makes get return null and the resulting exception is caught, so
				// the task returns null rather than a partial model.
				JsonObject jsonObject = jsonParser.parse(response).getAsJsonObject();
				VersionModel model = new VersionModel();
				model.setVersionFree(jsonObject.get("VersionFree").getAsInt());
				model.setVersionPro(jsonObject.get("VersionPro").getAsInt());
				return model;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
