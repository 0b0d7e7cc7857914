/*
 * Bundles three lists for one pass of Wi-Fi processing: system scan results, WifiModel entries and
 * saved Wi-Fi configurations. The fields are package-private, so classes in this package can read
 * them directly as well as through the accessors. Each stays null until its setter runs.
 */
package com.peltenor.freewificonnect.model;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.peltenor.freewificonnect.dao.WifiModel;

import java.util.List;

public class WifiParams {
    List<ScanResult> scannedList;

    public List<ScanResult> getScannedList() {
        return scannedList;
    }

    public void setScannedList(List<ScanResult> scannedList) {
        this.scannedList = scannedList;
    }

    public List<WifiModel> getDownloadedList() {
        return downloadedList;
    }

    public void setDownloadedList(List<WifiModel> downloadedList) {
        this.downloadedList = downloadedList;
    }

    public List<WifiConfiguration> getConfigurationList() {
        return configurationList;
    }

    public void setConfigurationList(List<WifiConfiguration> configurationList) {
        this.configurationList = configurationList;
    }

    List<WifiModel> downloadedList;
    List<WifiConfiguration> configurationList;


}
