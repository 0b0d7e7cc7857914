/*
 * Turns a latitude/longitude pair into an android.location.Address, either through the platform
 * Geocoder or through the geocode JSON endpoint built from the maps_api_end_point string resource.
 * It also builds place photo URLs from a nearby-search call to the same endpoint. Both address
 * paths pass their result through getVerifiedAddress, which moves finer fields up when coarser
 * ones are missing. Each HTTP path reads the whole body with readIt, disconnects and then parses
 * the text with org.json. The methods are static, keep no state and block on network I/O, so
 * callers must run them off the main thread.
 */
package com.peltenor.freewificonnect.communication;

import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressManager {

    private static final String TAG = AddressManager.class.getSimpleName();
    /**
     * These are component type names matched against each entry of a component's "types" array in
     * getAddressFromLatLong; any type not listed here is ignored.
     */
    private static final String SUB_ADMIN_AREA = "administrative_area_level_2";
    private static final String LOCALITY = "locality";
    private static final String SUB_LOCALITY = "sublocality";
    private static final String ROUTE = "route";
    private static final String STREET_NUMBER = "street_number";
    private static final String ADMIN_AREA = "administrative_area_level_1";
    private static final String COUNTRY = "country";

    /**
     * Asks the Geocoder for at most one result in the default locale. Any exception is caught and
     * logged, so the method returns null instead of throwing; this covers an IOException from the
     * Geocoder and a NullPointerException from unboxing a null coordinate. An empty result also
     * gives null.
     */
    public static Address getAddressFromReverseGeocoding(Double lat, Double lon)
            throws IOException, JSONException {
        Address addressResult = null;
        try {
            Geocoder geocoder = new Geocoder(BaseApplication.getAppContext(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
            if (addresses != null && addresses.size() > 0) {
                addressResult = addresses.get(0);
            } else {
                Log.i(TAG, "No Address found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "==================Failed to get address: " + e.getMessage() +
                    " ======================");
        }
        return getVerifiedAddress(addressResult);
    }

    /**
     * Shifts the available address parts up so that the admin area is filled where possible.
     */
    private static Address getVerifiedAddress(Address address) {
        // A null address is returned as null.
        if (address != null) {

            String adminArea1 = address.getAdminArea();
            String adminArea2 = address.getSubAdminArea();
            String locality = address.getLocality();
            String subLocality = address.getSubLocality();
            String thoroughfare = address.getThoroughfare();
            String subThoroughfare = address.getSubThoroughfare();

            // The first non-null of admin area, sub-admin area, locality and thoroughfare picks
            // the branch, and each field below it moves up one level. Example: with admin and
            // sub-admin null, locality "X", sub-locality "Y", thoroughfare "Z" and
            // sub-thoroughfare "W", the result is admin area X, sub-admin area Y, locality Z and
            // sub-locality W. A null source leaves its target field as it was.
            if (adminArea1 != null) {
                // With an admin area present, each field is written back with its own value, so
                // the address comes out unchanged.
                address.setAdminArea(adminArea1);
                if (adminArea2 != null) {
                    address.setSubAdminArea(adminArea2);
                }
                if (locality != null) {
                    address.setLocality(locality);
                }
                if (subLocality != null) {
                    address.setSubLocality(subLocality);
                }
            } else if (adminArea2 != null) {
                address.setAdminArea(adminArea2);
                if (locality != null) {
                    address.setSubAdminArea(locality);
                }
                if (subLocality != null) {
                    address.setLocality(subLocality);
                }
                if (thoroughfare != null) {
                    address.setSubLocality(thoroughfare);
                }
            } else if (locality != null) {
                address.setAdminArea(locality);
                if (subLocality != null) {
                    address.setSubAdminArea(subLocality);
                }
                if (thoroughfare != null) {
                    address.setLocality(thoroughfare);
                }
                if (subThoroughfare != null) {
                    address.setSubLocality(subThoroughfare);
                }
            } else if (thoroughfare != null) {
                address.setAdminArea(thoroughfare);
                if (subThoroughfare != null) {
                    address.setSubAdminArea(subThoroughfare);
                }
            } else {
                locality = address.getAddressLine(0);
                subLocality = address.getAddressLine(1);
                if (locality != null) {
                    address.setLocality(locality);
                }
                if (subLocality != null) {
                    address.setAdminArea(subLocality);
                }
            }
        }
        return address;
    }

    /**
     * get address from Latitude-Longitude API call
     */
    public static Address getAddressFromLatLong(Double lat, Double longi)
            throws IOException, JSONException {
        Address addressResult = null;
        String googleurl = BaseApplication.getAppContext().getString(R.string.maps_api_end_point) + "geocode/json?";
        Log.v(TAG, "Latitude is: " + lat + "Longitude is:" + longi);
        String s = "latlng=" + lat + "," + longi;
        // Each coordinate is appended with Double.toString, so 12.5 and -3.25 give
        // latlng=12.5,-3.25.
        URL url = new URL(googleurl + s + "&;sensor=true");

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // The read may wait 10 s and the connect 15 s before timing out. A timeout, or an error
        // HTTP status raised by getInputStream, reaches the caller as an IOException because
        // nothing here catches it.
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        InputStream is = conn.getInputStream();
        String responseText = readIt(is);
        conn.disconnect();
        Log.i(TAG, "The response is: " + responseText);

        // A body that is not a JSON object, or that has no "results" array, throws a JSONException
        // to the caller.
        JSONObject jsonObject = new JSONObject(responseText);

        JSONArray resultsArray = jsonObject.getJSONArray("results");
        // Only the first result is read; an empty array leaves the result null.
        if (resultsArray.length() > 0) {
            addressResult = new Address(Locale.ENGLISH);
            JSONObject addressObj = resultsArray.getJSONObject(0);

            JSONArray addressComponentsJSONArray = addressObj
                    .getJSONArray("address_components");


            for (int i = 0; i < addressComponentsJSONArray.length(); i++) {

                JSONObject addressComponent = addressComponentsJSONArray
                        .getJSONObject(i);

                JSONArray typeArray = addressComponent.getJSONArray("types");

                for (int j = 0; j < typeArray.length(); j++) {

                    String type = typeArray.getString(j);

                    switch (type) {
                        case STREET_NUMBER:
                            addressResult.setAddressLine(0, addressComponent.getString("long_name"));
                            break;
                        // Route and sublocality share the sub-locality field, so whichever comes
                        // later in the component list wins. For example, a route "Main St"
                        // followed by a sublocality "Old Town" leaves "Old Town".
                        case ROUTE:
                        case SUB_LOCALITY:
                            addressResult.setSubLocality(addressComponent.getString("long_name"));
                            break;
                        case LOCALITY:
                            addressResult.setLocality(addressComponent.getString("long_name"));
                            break;
                        case ADMIN_AREA:
                            addressResult.setAdminArea(addressComponent.getString("long_name"));
                            break;
                        case SUB_ADMIN_AREA:
                            addressResult.setSubAdminArea(addressComponent.getString("long_name"));
                            break;
                        case COUNTRY:
                            addressResult.setCountryName(addressComponent.getString("long_name"));
                            addressResult.setCountryCode(addressComponent.getString("short_name"));
                            break;
                    }
                }
            }
        }
        return getVerifiedAddress(addressResult);
    }


    /**
     * Joins every line of the stream and drops the line breaks, which JSON parsing tolerates
     * because breaks can only sit between tokens.
     */
    private static String readIt(InputStream stream) throws IOException {
        InputStreamReader is = new InputStreamReader(stream);

        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(is);
        String read = br.readLine();

        while (read != null) {
            sb.append(read);
            read = br.readLine();
        }
        return sb.toString();
    }


    /**
     * get place image url from latitude-longitude API call
     */
    public static String getPlaceImgUrlFromLatLong(Double lat, Double longi)
            throws IOException, JSONException {

        String serverKey = BaseApplication.getAppContext().getString(R.string.server_key);
        String photoreferenceId = null;
        // The nearby search covers a 5000 m radius around the point and is authorised with the
        // server_key string resource.
        String googleurl = BaseApplication.getAppContext().getString(R.string.maps_api_end_point) + "place/nearbysearch/json?location="
                + lat + "," + longi + "&radius=5000&key="
                + serverKey;
        Log.v(TAG, "Latitude is: " + lat + "Longitude is:" + longi);
        URL url = new URL(googleurl);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        InputStream is = conn.getInputStream();
        String responseText = readIt(is);
        conn.disconnect();
        Log.i(TAG, "The response is: " + responseText);

        JSONObject jsonObject = new JSONObject(responseText);

        JSONArray resultsArray = jsonObject.getJSONArray("results");
        if (resultsArray.length() > 0) {
            // Places are scanned in response order. The loop stops at the first place whose photos
            // array is non-empty and takes that place's first photo reference only if it is
            // non-blank. Because the break follows the check, a blank reference there ends the
            // scan and the method returns null.
            for (int j = 0; j < resultsArray.length(); j++) {
                JSONObject singlePlaceObj = resultsArray.getJSONObject(j);
                if (singlePlaceObj.has("photos") &&
                        singlePlaceObj.getJSONArray("photos").length() > 0) {
                    if (singlePlaceObj.getJSONArray("photos").getJSONObject(0).has
                            ("photo_reference") && singlePlaceObj.getJSONArray("photos")
                            .getJSONObject(0).getString("photo_reference") != null
                            && !singlePlaceObj.getJSONArray("photos").getJSONObject(0).getString
                            ("photo_reference").trim().isEmpty()) {
                        photoreferenceId = singlePlaceObj.getJSONArray("photos")
                                .getJSONObject(0).getString("photo_reference");
                    }
                    break;
                }
            }
        }

        return getImageUrlFromReferenceId(photoreferenceId);
    }

    /**
     * get Image url from given Reference id.
     */
    public static String getImageUrlFromReferenceId(String photoreferenceId)
            throws IOException, JSONException {

        // Only builds the photo URL from a 1440 px maximum width, the reference and the key, and
        // makes no request; a null or blank reference gives null.
        String finalPhotoUrl = null;
        String serverKey = BaseApplication.getAppContext().getString(R.string.server_key);
        if (photoreferenceId != null && !photoreferenceId.trim().isEmpty()) {
            finalPhotoUrl = BaseApplication.getAppContext().getString(R.string.maps_api_end_point) + "place/photo?maxwidth=1440"
                    + "&photoreference=" + photoreferenceId + "&key=" + serverKey;
        }

        return finalPhotoUrl;
    }
}
