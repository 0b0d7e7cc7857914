/*
 * Starts background work that syncs saved wifi records with a server. An upload chain first fills
 * in missing address data and then sends the records, and a download chain geocodes a location and
 * fetches the wifis for that place. Each step is an AsyncTask on THREAD_POOL_EXECUTOR, and each
 * next step starts from the previous task's onPostExecute, so the steps run in order while the
 * caller returns at once. Results and failures reach the caller only through the
 * ServerResponseListener.
 */
package com.peltenor.freewificonnect.communication;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.asynctask.DownloadWifiAsyncTask;
import com.peltenor.freewificonnect.asynctask.GetAddressFromLocationAsyncTask;
import com.peltenor.freewificonnect.asynctask.UpdateAddressAsyncTask;
import com.peltenor.freewificonnect.asynctask.UploadWifiAsyncTask;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.interfaces.ServerResponseListener;

import java.util.List;

public class FreeWifiManager {

    /**
     * Uploads the wifis from the device to the server.
     *
     * @param serverResponseListener Upload response callback.
     */
    public static void uploadWifiDetailsToServer(final ServerResponseListener serverResponseListener) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // The upload runs only with an active connection and at least one record with null values;
        // otherwise the method returns without calling the listener. loadWifiWithNullValues is
        // queried here and again for the task, so the task gets the list read the second time.
        if (activeNetwork != null && activeNetwork.isConnected()
                && WifiModel.loadWifiWithNullValues().size() > 0) {
            UpdateAddressAsyncTask updateAddressFromLatLong = new UpdateAddressAsyncTask(WifiModel
                    .loadWifiWithNullValues()) {
                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    List<WifiModel> uploadWifis;
                    // While hasUploadedOnNewServer is false, every record from loadNonEmptyWifi is
                    // sent; once it is true, only the records from loadNonEmptyNewWifi are sent.
                    if (!BaseApplication.hasUploadedOnNewServer()) {
                        uploadWifis = WifiModel.loadNonEmptyWifi();
                    } else {
                        uploadWifis = WifiModel.loadNonEmptyNewWifi();
                    }
                    // An empty list ends the chain without calling the listener.
                    if (uploadWifis.size() > 0) {
                        UploadWifiAsyncTask uploadWifiAsyncTask = new UploadWifiAsyncTask() {
                            @Override
                            protected void onPostExecute(List<WifiModel> wifiModels) {
                                super.onPostExecute(wifiModels);
                                // A failed upload gives null and is reported as an error.
                                if (serverResponseListener != null && wifiModels != null) {
                                    serverResponseListener.onSuccess(wifiModels);
                                } else if (serverResponseListener != null) {
                                    serverResponseListener.onError();
                                }
                            }
                        };
                        uploadWifiAsyncTask.executeOnExecutor(AsyncTask
                                        .THREAD_POOL_EXECUTOR,
                                uploadWifis);
                    }
                }
            };
            updateAddressFromLatLong.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Downloads the wifis from the server.
     *
     * @param location               Current location from where you need to download the wifis.
     * @param serverResponseListener Download response callback.
     */
    public static void downloadWifiDetails(Location location, @NonNull final ServerResponseListener
            serverResponseListener) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            GetAddressFromLocationAsyncTask getAddressFromLocationAsyncTask = new
                    GetAddressFromLocationAsyncTask() {
                @Override
                protected void onPostExecute(final Address address) {
                    super.onPostExecute(address);
                    // onSuccess fires first with the geocoded Address, even a null one. A single
                    // call can therefore see onSuccess(address) followed by onError, or onSuccess
                    // twice: once with the Address and once with the downloaded list.
                    serverResponseListener.onSuccess(address);
                    // A download needs an admin area, yet the query uses the locality, sub-admin
                    // area and country name, and any of these may be null.
                    if (address != null && address.getAdminArea() != null) {
                        DownloadWifiAsyncTask mDownloadWifiAsyncTask = new DownloadWifiAsyncTask
                                (address.getLocality(), address.getSubAdminArea(), address
                                        .getCountryName()) {
                            @Override
                            protected void onPostExecute(List<WifiModel> wifiModels) {
                                super.onPostExecute(wifiModels);
                                // The downloaded list reaches onSuccess as returned, null
                                // included.
                                serverResponseListener.onSuccess(wifiModels);
                            }
                        };
                        mDownloadWifiAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        serverResponseListener.onError();
                    }
                }
            };
            getAddressFromLocationAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    location);
        } else {
            serverResponseListener.onError();
        }
    }
}
