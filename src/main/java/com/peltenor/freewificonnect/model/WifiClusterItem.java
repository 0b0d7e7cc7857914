/*
 * Places a Wi-Fi network on a clustered map. The position is fixed and logged at construction,
 * while the network model, a cluster name and an icon resource are set afterwards. Equality,
 * hashing and ordering all delegate to the attached WifiModel, so items at different positions are
 * equal when their models are equal.
 */
package com.peltenor.freewificonnect.model;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.dao.WifiModel;

public class WifiClusterItem implements ClusterItem, Comparable<WifiClusterItem>{

    private LatLng mLatLng = null;

    private String mClusterName = null;


    private WifiModel mWifiModel = null;

    /**
     * Default icon, used until setDrawableResId replaces it.
     */
    private int mDrawableResId = R.drawable.ic_wifi_signal_4_light;

    public WifiClusterItem(double latitude,double longitude){
        mLatLng = new LatLng(latitude, longitude);

        Log.i("WifiClusterItem","Latitude "+latitude+" Longitude "+longitude);
    }

    public int getDrawableResId() {
        return mDrawableResId;
    }

    public void setDrawableResId(int drawableResId) {
        this.mDrawableResId = drawableResId;
    }

    public String getClusterName() {
        return mClusterName;
    }

    public void setClusterName(String clusterName) {
        this.mClusterName = clusterName;
    }

    @Override
    public LatLng getPosition() {
        return mLatLng;
    }

    public WifiModel getWifiModel() {
        return mWifiModel;
    }

    /**
     * Must be called before the item is compared, hashed or placed in a hashed or sorted
     * collection, since those methods all call into the model.
     */
    public void setWifiModel(WifiModel wifiModel) {
        this.mWifiModel = wifiModel;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the attached models, with no type or null checks. The argument must be a
        // WifiClusterItem, and this item must have a model set.
        WifiClusterItem wifiClusterItem = (WifiClusterItem) o;
        return getWifiModel().equals(wifiClusterItem.getWifiModel());
    }

    @Override
    public int hashCode() {
        return getWifiModel().hashCode();
    }

    @Override
    public int compareTo(WifiClusterItem another) {
        // Order follows the models' own ordering, not position, so sorting clusters items by their
        // network.
        return getWifiModel().compareTo(another.getWifiModel());
    }
}
