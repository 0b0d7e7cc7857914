package com.peltenor.freewificonnect.activity.toolbox;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;

/**
 * Opens the admin page of the connected network's router (its DHCP gateway) in a WebView.
 */
public class RouterConfigurationActivity extends BaseActivity {

    private WebView mRouterPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_configuration);

        mRouterPage = (WebView) findViewById(R.id.router_web_view);
        // Scripts run in the loaded admin page.
        mRouterPage.getSettings().setJavaScriptEnabled(true);
        // Links and redirects of the admin page load here instead of in a browser.
        mRouterPage.setWebViewClient(new WebViewClient());

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The gateway is a little-endian int, as formatIpAddress expects.
        mRouterPage.loadUrl("http://" + Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway) + "/");
    }

    @Override
    public void onBackPressed() {
        // Back walks the admin page's own history first; only on its first page does Back close
        // the activity.
        if (mRouterPage.canGoBack()) {
            mRouterPage.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
