/*
 * Shows a list of WifiClusterItem entries on a grey, padded background and opens the detail screen
 * for a tapped row. setData must be called before the view is created, since onViewCreated builds
 * the adapter from the list held then and later calls do not reach it.
 */
package com.peltenor.freewificonnect.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.WifiDetailActivity;
import com.peltenor.freewificonnect.adapter.WiFiListAdapter;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.model.WifiClusterItem;

import java.util.List;
import com.peltenor.freewificonnect.common.IntentExtras;

public class WifiListFragment extends ListFragment{

    private List<WifiClusterItem> mWifiClusterItems = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setBackgroundColor(getResources().getColor(R.color.light_grey));

        WiFiListAdapter mNearbyWiFiListAdapter
                = new WiFiListAdapter(getActivity(), mWifiClusterItems);
        // Padding is in raw pixels, 20 on each side; a divider height of 0 hides the grey divider.
        getListView().setPadding(20, 20, 20, 20);
        ColorDrawable divider = new ColorDrawable(getResources()
                .getColor(R.color.light_grey));
        getListView().setDivider(divider);
        getListView().setDividerHeight(0);
        setListAdapter(mNearbyWiFiListAdapter);
    }

    public void setData(List<WifiClusterItem> models) {
        this.mWifiClusterItems = models;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The row's tag is cast to WifiModel, and the SSID and MAC come from it rather than from
        // mWifiClusterItems.
        WifiModel model = (WifiModel)v.getTag();
        Intent i = new Intent(getActivity(), WifiDetailActivity.class);
        i.putExtra(IntentExtras.EXTRA_WIFI_SSID, model.getSSID());
        i.putExtra(IntentExtras.EXTRA_MAC_ADDRESS, model.getMacAddress());
        startActivity(i);
    }
}
