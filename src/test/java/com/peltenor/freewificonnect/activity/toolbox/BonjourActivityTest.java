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
import com.peltenor.freewificonnect.adapter.bonjour.SubServicesAdapter;
import com.peltenor.freewificonnect.communication.DiscoveryServiceListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.JmDNSImpl;
import javax.jmdns.impl.ServiceEventImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A second JmDNS on 127.0.0.1 (the Wi-Fi address) announces a printer; the screen browses it. */
@RunWith(RobolectricTestRunner.class)
public class BonjourActivityTest {

    /**
     * Service type used both to register the printer and to look up its entries in the
     * discovered-services map; the trailing dot is part of the expected type row text.
     */
    private static final String TYPE = "_ipp._tcp.local.";

    @Test
    public void typeOpensServicesAndDetailsAndLeavingStopsDiscovery() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        WifiManager wifi = (WifiManager) TestPhone.app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // The address is set on the WifiInfo and then stored back into the shadow WifiManager, so
        // any later getConnectionInfo call sees 127.0.0.1.
        shadowOf(info).setInetAddress(loopback);
        shadowOf(wifi).setConnectionInfo(info);
        // The responder must exist and register before the activity is set up, so the printer is
        // already announced when browsing begins.
        JmDNS printer = JmDNS.create(loopback, "printer");
        Map<String, String> txt = new HashMap<>();
        txt.put("rp", "queue");
        txt.put("note", "hall");
        printer.registerService(ServiceInfo.create(TYPE, "Office printer", 631, 0, 0, txt));
        ActivityController<BonjourActivity> controller = Robolectric.buildActivity(BonjourActivity.class).setup();
        ListView types = (ListView) controller.get().findViewById(R.id.service_types_list);
        // Waits at most 300 × 100 ms = 30 s for the first type to appear; each idle runs the work
        // that discovery has queued on the main thread.
        for (int i = 0; i < 300 && types.getCount() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View row = types.getAdapter().getView(0, null, types);
        assertEquals(TYPE, text(row, R.id.service_type_name));
        // With one registered service the count reads "1 services"; the label is not pluralised by
        // count.
        assertEquals("1 services", text(row, R.id.sub_service_count));
        // Clicking the type row swaps in the service list, which is looked up by id after the
        // looper has idled.
        types.performItemClick(row, 0, 0);
        ShadowLooper.idleMainLooper();
        ListView services = (ListView) controller.get().findViewById(R.id.sub_service_list);
        row = services.getAdapter().getView(0, null, services);
        assertEquals("Office printer", text(row, R.id.sub_service_name));
        assertEquals("127.0.0.1", text(row, R.id.sub_service_ip));
        // A recycled row for a service with no IPv4 address shows none.
        ServiceEvent scanner = new ServiceEventImpl((JmDNSImpl) printer, TYPE, "Hall scanner", ServiceInfo.create(TYPE, "Hall scanner", 9100, ""));
        View recycled = new SubServicesAdapter(controller.get(), new ArrayList<>(Arrays.asList(scanner))).getView(0, row, services);
        assertEquals("", text(recycled, R.id.sub_service_ip));
        // A responder on 127.0.0.1 announces no IPv6 address, so the found service is given one.
        ServiceInfo found = ((ServiceEvent) services.getAdapter().getItem(0)).getInfo();
        // addAddress is not public on the ServiceInfo implementation class, so it is reached by
        // reflection and made accessible before it is invoked.
        Method addAddress = found.getClass().getDeclaredMethod("addAddress", Inet6Address.class);
        addAddress.setAccessible(true);
        addAddress.invoke(found, InetAddress.getByName("::1"));
        services.performItemClick(row, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("local", ((TextView) controller.get().findViewById(R.id.domain_name)).getText().toString());
        ViewGroup rows = (ViewGroup) controller.get().findViewById(R.id.service_properties);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.append(text(rows.getChildAt(i), R.id.property_name)).append('=')
                    .append(text(rows.getChildAt(i), R.id.property_value)).append(';');
        }
        // Four rows: one IPv4 row, one IPv6 row and one row for each of the two TXT entries.
        assertEquals(4, rows.getChildCount());
        // Inet6Address prints ::1 in full, uncompressed form, and the port 631 follows a colon, so
        // the IPv6 row reads 0:0:0:0:0:0:0:1:631.
        assertTrue(shown.toString().startsWith("IPv4 address=127.0.0.1:631;IPv6 address=0:0:0:0:0:0:0:1:631;"));
        // The TXT entries come from a HashMap, so their order is not fixed and each one is only
        // checked for presence.
        assertTrue(shown.toString().contains("rp=queue;") && shown.toString().contains("note=hall;"));

        // Leaving ends discovery: a service announced afterwards is not stored.
        Map<String, ServiceEvent> typeServices = DiscoveryServiceListener.getDiscoveredServices().get(TYPE);
        // A fresh listener instance empties the same map the activity filled, which shows that the
        // map is shared static state; the map is cleared so a later arrival would be visible.
        new DiscoveryServiceListener().serviceRemoved((ServiceEvent) services.getAdapter().getItem(0));
        assertEquals(0, typeServices.size());
        controller.pause().stop();
        // After pause and stop, no lock taken through the WifiManager may still be held.
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
        printer.registerService(ServiceInfo.create(TYPE, "Second printer", 632, 0, 0, txt));
        // Two seconds give the stopped browser time to have heard the new announcement if it were
        // still running.
        Thread.sleep(2000);
        assertEquals(0, typeServices.size());
        printer.close();
    }

    /**
     * Reads the text of a TextView found by id under the given row or view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
