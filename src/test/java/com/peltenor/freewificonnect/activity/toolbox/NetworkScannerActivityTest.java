/*
 * Tests NetworkScannerActivity on a faked home network: devices stored for that network are listed
 * first, one of them is renamed, and then a live sweep of 127.0.0.x fills the list. A static latch
 * links the test to a shadow of WiFiUtils; calls made off the main thread, as the sweep's are,
 * block in getLocalIpv4Address until the test releases them. This keeps the sweep from starting
 * until the stored list and the rename have been checked. Only create() runs before the latch
 * opens; start, resume and visible come after it.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.TestPhone;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.dao.DaoHelper;
import com.peltenor.freewificonnect.dao.NetworkDevice;
import com.peltenor.freewificonnect.model.network.NetworkDeviceModel;
import com.peltenor.freewificonnect.service.WifiConnectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scanner on Wi-Fi "HomeNet" with this phone at 127.0.0.2, so the sweep stays on 127.0.0.1-254. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkScannerActivityTest.ShadowWiFiUtils.class)
public class NetworkScannerActivityTest {

    /**
     * Opened once, after the rename; until then every off-main call to getLocalIpv4Address waits,
     * for 20 s at most.
     */
    private static final CountDownLatch SWEEP = new CountDownLatch(1);

    @Implements(WiFiUtils.class)
    public static class ShadowWiFiUtils {
        /** The sweep (off the main thread) waits until the stored devices have been looked at. */
        @Implementation
        public static String getLocalIpv4Address() throws InterruptedException {
            // Calls on the main thread return at once, so only the sweep is held back.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                SWEEP.await(20, TimeUnit.SECONDS);
            }
            return "127.0.0.2";
        }
    }

    @Test
    public void storedDevicesFirstThenLiveOnesAndRename() throws Exception {
        TestPhone.startServer();
        DaoHelper.closeDb();
        TestPhone.connect("\"HomeNet\"", "00:11:22:33:44:55");
        WifiManager wifi = (WifiManager) TestPhone.app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                TestPhone.scanResult("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50)));
        Robolectric.buildService(WifiConnectService.class).create();
        // Two stored devices on different networks; only the one stored for HomeNet should appear.
        new NetworkDevice(null, "b8:27:eb:00:00:07", "pi", null, "127.0.1.7", "Raspberry Pi Foundation", "HomeNet").insert();
        new NetworkDevice(null, "00:03:93:00:00:08", "laptop", null, "127.0.1.8", "Apple", "OtherNet").insert();

        // Only create() runs, so the list at this point is filled from the database alone.
        ActivityController<NetworkScannerActivity> controller = Robolectric.buildActivity(NetworkScannerActivity.class).create();
        ListView list = (ListView) controller.get().findViewById(R.id.device_list);
        // Polls up to 100 × 100 ms = 10 s for the stored list to load.
        for (int i = 0; i < 100 && list.getCount() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("pi", text(row, R.id.device_name));
        assertEquals("Raspberry Pi Foundation", text(row, R.id.brand_name));
        // A device that comes from storage and has not yet been seen in the sweep is shown as
        // disabled.
        assertFalse(((NetworkDeviceModel) list.getAdapter().getItem(0)).isEnabled());

        // Tapping a row opens a dialog whose EditText holds the new name.
        list.performItemClick(row, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Hall TV");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The new name is saved on the stored row found by MAC address and network name, and the
        // row on screen shows it too.
        assertEquals("Hall TV", NetworkDevice.loadByMacAddress("b8:27:eb:00:00:07", "HomeNet").getDeviceAssignedName());
        assertEquals("Hall TV", text(list.getAdapter().getView(0, null, list), R.id.device_name));

        SWEEP.countDown();
        // With the latch open, starting and resuming the activity lets the sweep run to the end.
        controller.start().resume().visible();
        View progress = controller.get().findViewById(R.id.scan_progress);
        // Waits up to 200 × 100 ms = 20 s while the progress view is visible.
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // 127.0.0.1-254 all answer, though a loaded host may miss one within the 500 ms timeout.
        assertTrue(list.getCount() > 250);
        // The last row comes from the sweep and is enabled, unlike the stored rows were.
        assertTrue(((NetworkDeviceModel) list.getAdapter().getItem(list.getCount() - 1)).isEnabled());
        // The first rows follow IP order: .1 gets the router icon with no name, .2 is labelled as
        // this phone, and .3 gets a plain link icon.
        assertRow(list, 0, "127.0.0.1", "", R.drawable.ic_wifi_router);
        assertRow(list, 1, "127.0.0.2", "My phone", R.drawable.ic_my_phone);
        assertRow(list, 2, "127.0.0.3", "", R.drawable.ic_link);
    }

    private static void assertRow(ListView list, int position, String ip, String name, int icon) {
        View row = list.getAdapter().getView(position, null, list);
        // IP and name are joined into one string, so a failure shows both values together.
        assertEquals(ip + " " + name, text(row, R.id.ip_address) + " " + text(row, R.id.device_name));
        // Compares the resource that the row's icon drawable was created from.
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.device_icon_type)).getDrawable()).getCreatedFromResId());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
