/*
 * Checks that opening RouterConfigurationActivity loads the Wi-Fi gateway's address into its web
 * view. The test connects the test phone to a network and gives the shadowed WifiManager a DHCP
 * gateway as an int. It then builds the activity and compares the web view's last loaded URL with
 * the dotted form of that gateway.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.webkit.WebView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.TestPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouterConfigurationActivityTest {

    @Test
    public void loadsTheGatewaysAdminPage() {
        TestPhone.connect("Cafe", "00:11:22:33:44:55");
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = 0x0102000A; // 10.0.2.1, little-endian as the radio reports it
        // The gateway is set before the activity is built, so the activity's setup reads this
        // value.
        shadowOf((WifiManager) TestPhone.app().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
        RouterConfigurationActivity activity = Robolectric.buildActivity(RouterConfigurationActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.router_web_view);
        assertEquals("http://10.0.2.1/", shadowOf(webView).getLastLoadedUrl());
    }
}
