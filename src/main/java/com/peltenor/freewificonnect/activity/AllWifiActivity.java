/*
 * Lists the networks of a single type and opens a network's detail screen when its row is tapped.
 * The screen title, the adapter's data and the detail intent all come from that one type string
 * and the tapped row's WifiModel.
 */
package com.peltenor.freewificonnect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.adapter.AllWiFiListAdapter;
import com.peltenor.freewificonnect.common.IntentExtras;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.constansts.WifiConstants;
import com.peltenor.freewificonnect.dao.WifiModel;

/**
 * Every network of one type (the "wifi_type" extra); a row opens its detail screen.
 */
public class AllWifiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_wifi);

        // This string picks the title and is also the key into the type-based list. A value that
        // matches none of the three keys keeps the activity's default title.
        String wifiType = getIntent().getStringExtra(WifiConstants.WIFI_TYPE);
        if (WifiConstants.KEY_OPEN_WIFI.equals(wifiType)) {
            setTitle(R.string.open_wifi_title);
        } else if (WifiConstants.KEY_SHARED_WIFI.equals(wifiType)) {
            setTitle(R.string.shared_wifi_title);
        } else if (WifiConstants.KEY_PROTECTED_WIFI.equals(wifiType)) {
            setTitle(R.string.protected_wifi_title);
        }

        // The adapter appends the stored networks with a location to the ones of this type.
        AllWiFiListAdapter adapter = new AllWiFiListAdapter(this);
        // The list is looked up once, when the screen is created. Nothing in this screen sets it
        // again later.
        adapter.setData(WiFiUtils.getTypeBasedList().get(wifiType));
        ListView listView = (ListView) findViewById(R.id.all_wifi_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(mOnItemClickListener);

        // renderAdView decides whether this view is shown with a fresh ad or stays gone.
        NativeExpressAdView mAdView = (NativeExpressAdView) findViewById(R.id.ad_view);
        renderAdView(mAdView);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter tags each row with its WifiModel.
            WifiModel wifiModel = (WifiModel) view.getTag();
            // The detail screen is told which network to show by its SSID and MAC address
            // together. Both are read from the row's tag rather than from the position, so they
            // match what the row displays.
            Intent i = new Intent(AllWifiActivity.this, WifiDetailActivity.class);
            i.putExtra(IntentExtras.EXTRA_WIFI_SSID, wifiModel.getSSID());
            i.putExtra(IntentExtras.EXTRA_MAC_ADDRESS, wifiModel.getMacAddress());
            startActivity(i);
        }
    };
}
