package com.peltenor.freewificonnect.activity.toolbox;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.TestPhone;
import com.peltenor.freewificonnect.communication.DiscoveryServiceListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BonjourActivityTest {

    @Test
    public void browsesServiceOnLoopback() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        WifiManager wifi = (WifiManager) TestPhone.app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setInetAddress(loopback);
        shadowOf(wifi).setConnectionInfo(info);
        JmDNS printer = JmDNS.create(loopback, "printer");
        Map<String, String> txt = new HashMap<>();
        txt.put("rp", "queue");
        txt.put("note", "hall");
        printer.registerService(ServiceInfo.create("_ipp._tcp.local.", "Office printer", 631, 0, 0, txt));
        ActivityController<BonjourActivity> controller = Robolectric.buildActivity(BonjourActivity.class).setup();
        ListView types = (ListView) controller.get().findViewById(R.id.service_types_list);
        for (int i = 0; i < 100 && types.getCount() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("types " + types.getCount() + " " + DiscoveryServiceListener.getDiscoveredServices());
        View row = types.getAdapter().getView(0, null, types);
        System.out.println(((TextView) row.findViewById(R.id.service_type_name)).getText() + " / " + ((TextView) row.findViewById(R.id.sub_service_count)).getText());
        types.performItemClick(row, 0, 0);
        ShadowLooper.idleMainLooper();
        ListView subs = (ListView) controller.get().findViewById(R.id.sub_service_list);
        row = subs.getAdapter().getView(0, null, subs);
        System.out.println(((TextView) row.findViewById(R.id.sub_service_name)).getText() + " / " + ((TextView) row.findViewById(R.id.sub_service_ip)).getText());
        subs.performItemClick(row, 0, 0);
        ShadowLooper.idleMainLooper();
        System.out.println(((TextView) controller.get().findViewById(R.id.domain_name)).getText());
        ViewGroup props = (ViewGroup) controller.get().findViewById(R.id.service_properties);
        for (int i = 0; i < props.getChildCount(); i++) {
            System.out.println(((TextView) props.getChildAt(i).findViewById(R.id.property_name)).getText() + " = " + ((TextView) props.getChildAt(i).findViewById(R.id.property_value)).getText());
        }
        controller.pause().stop();
        System.out.println("locks " + shadowOf(wifi).getActiveLockCount());
        printer.registerService(ServiceInfo.create("_ipp._tcp.local.", "Second printer", 632, 0, 0, txt));
        Thread.sleep(3000);
        System.out.println("after stop " + DiscoveryServiceListener.getDiscoveredServices());
        printer.close();
    }
}
