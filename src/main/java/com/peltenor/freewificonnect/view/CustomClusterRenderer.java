/*
 * Draws map clusters with the maps-utils default renderer and changes only single markers: each
 * unclustered item gets an icon built from its own drawable resource, while clusters keep the
 * default look.
 */
package com.peltenor.freewificonnect.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.peltenor.freewificonnect.model.WifiClusterItem;

/**
 * Cluster renderer whose single-item markers show their item's own drawable.
 */
public class CustomClusterRenderer<T extends WifiClusterItem> extends DefaultClusterRenderer<T> {

    public CustomClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        // fromResource loads a bitmap image resource, so the item's id must name a bitmap drawable
        // rather than a vector.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(item.getDrawableResId()));
    }
}
