/*
 * Callback for info-window taps on the map, one method for a single item and one for all items in
 * a cluster.
 */
package com.peltenor.freewificonnect.interfaces;

import com.peltenor.freewificonnect.model.WifiClusterItem;

import java.util.Collection;

public interface OnInfoClickListener {
    void onMarkerInfoClick(WifiClusterItem clusterItem);
    void onClusterInfoClick(Collection<WifiClusterItem> clusterItems);
}
