/*
 * Finds a country code through a chain of fallbacks and hands it to a listener. It tries the
 * network country from the telephony service first, then the country of an address looked up from
 * the last known network-provider location, then the country of the current locale. getCountryCode
 * stores the listener in a field, and the asynchronous address step reads that field only when it
 * finishes. A later call made before then replaces the listener that result goes to.
 */
package com.peltenor.freewificonnect.helper;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.asynctask.GetAddressFromLocationAsyncTask;

public class GetCurrentCountryCodeHelper {

    private Context mContext;
    private OnCountryCodeReceiveListener mListener;

    public GetCurrentCountryCodeHelper() {
        this.mContext = BaseApplication.getAppContext();
    }

    public void getCountryCode(GetCurrentCountryCodeHelper.OnCountryCodeReceiveListener listener) {
        mListener = listener;
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // An empty string, as well as null, counts as no answer and moves on to the location
        // fallback.
        String countryCode = tm.getNetworkCountryIso();
        if (countryCode != null && countryCode.length() > 0) {
            mListener.onCountryCodeReceive(countryCode);
        } else {
            LocationManager manager = (LocationManager) BaseApplication.getAppContext().
                    getSystemService(Context.LOCATION_SERVICE);
            // Returns null when the network provider has no cached fix, in which case the locale
            // is used instead.
            Location loc = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loc != null) {
                getCountryFromLocation(loc);
            } else {
                getCountryCodeFromLocale();
            }
        }
    }

    /**
     * Runs the address lookup on the thread pool executor so the caller is not blocked.
     * onPostExecute runs on the main thread, so the listener is called there. It falls back to the
     * locale when there is no address or its country code is null or empty.
     */
    private void getCountryFromLocation(Location location) {
        new GetAddressFromLocationAsyncTask() {

            @Override
            protected void onPostExecute(Address address) {
                super.onPostExecute(address);
                if (address != null && address.getCountryCode() != null) {
                    String countryCode = address.getCountryCode();
                    if (countryCode.length() > 0) {
                        mListener.onCountryCodeReceive(countryCode);
                    } else {
                        getCountryCodeFromLocale();
                    }
                } else {
                    getCountryCodeFromLocale();
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
    }

    private void getCountryCodeFromLocale() {
        // The locale country is passed on without the empty check used by the other sources, so
        // the listener can receive "". It is uppercase (e.g. "US"), while the telephony ISO code
        // is lowercase (e.g. "us").
        String countryCode = mContext.getResources().getConfiguration().locale.getCountry();
        mListener.onCountryCodeReceive(countryCode);
    }


    /**
     * Listener for getting the country code from either
     * telephone service or from location
     */
    public interface OnCountryCodeReceiveListener {

        /**
         * Called once per getCountryCode call. It runs on the calling thread for the telephony and
         * locale paths, and on the main thread after an address lookup.
         */
        void onCountryCodeReceive(String countryCode);
    }
}
