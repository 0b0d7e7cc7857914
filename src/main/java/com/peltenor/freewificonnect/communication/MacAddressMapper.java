package com.peltenor.freewificonnect.communication;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.constansts.ApiEndpoints;
import com.peltenor.freewificonnect.helper.HttpUtility;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the web service for the vendor of each MAC address. Blocking, so call it off the main thread.
 */
public class MacAddressMapper {

    private static final String LOGGER_TAG = MacAddressMapper.class.getSimpleName();

    /**
     * Posts the MACs as a JSON list; the service answers a JSON object MAC -> vendor. The result is
     * keyed by upper-case MAC, and empty when the request fails.
     */
    public static Map<String, String> getMacAddressMap(List<String> macAddresses) {
        // Returned even when the lookup fails, so callers get an empty map rather than null.
        Map<String, String> macAddressMap = new HashMap<>();
        try {
            Gson gson = new Gson();
            // The string resource is a format with one slot for the endpoint path.
            String url = BaseApplication.getAppContext().getString(R.string.heroku_end_point, ApiEndpoints.GET_VENDORS);
            HttpURLConnection httpURLConnection = HttpUtility.sendPostRequest(url, gson.toJson(macAddresses));
            String response = HttpUtility.readMultipleLinesRespone(httpURLConnection);
            // Gson returns null for an empty body, hence the null check.
            Map<String, String> vendors = gson.fromJson(response, new TypeToken<Map<String, String>>(){}.getType());
            if (vendors != null) {
                for (Map.Entry<String, String> entry : vendors.entrySet()) {
                    // Upper-casing lets callers look up a MAC in any letter case. Keys that differ
                    // only in case collapse into one, and the later one wins.
                    macAddressMap.put(entry.getKey().toUpperCase(), entry.getValue());
                }
            }
        } catch (Exception e) {
            // Network errors, an HTTP error status and malformed JSON all end up here and are not
            // rethrown.
            Log.e(LOGGER_TAG, "Vendor lookup failed", e);
        }
        return macAddressMap;
    }
}
