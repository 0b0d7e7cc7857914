/*
 * Callback for prepared Wi-Fi results. The secured, free and shared groups each arrive split into
 * known and unknown lists, along with counts of secured and shared networks and one best network.
 */
package com.peltenor.freewificonnect.interfaces;

import com.peltenor.freewificonnect.dao.WifiModel;

import java.util.List;

public interface OnWifiPrepareListener {
    void onSecuredWifiPrepared(List<WifiModel> knownWifis, List<WifiModel> unknownWifis);
    void onFreeWifiPrepared(List<WifiModel> knownWifis, List<WifiModel> unknownWifis);
    void onSharedWifiPrepared(List<WifiModel> knownWifis, List<WifiModel> unknownWifis);
    void onWifiResult(int countSecured, int countShared);
    void onBestWifiFound(WifiModel bestWifiModel);

}
