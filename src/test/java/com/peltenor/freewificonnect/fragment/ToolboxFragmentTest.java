/*
 * Robolectric test of the toolbox grid on the home screen's second pager page. It grants
 * permissions, skips the intro and clicks each grid cell in order, checking which activity each
 * click starts. The router-configuration cell is first clicked with no Wi-Fi connected, which must
 * start nothing and show the no-Wi-Fi toast. It is then clicked again after a simulated
 * connection.
 */
package com.peltenor.freewificonnect.fragment;

import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.TestPhone;
import com.peltenor.freewificonnect.activity.HomeActivity;
import com.peltenor.freewificonnect.activity.toolbox.BonjourActivity;
import com.peltenor.freewificonnect.activity.toolbox.FileTransferActivity;
import com.peltenor.freewificonnect.activity.toolbox.NetworkScannerActivity;
import com.peltenor.freewificonnect.activity.toolbox.RouterConfigurationActivity;
import com.peltenor.freewificonnect.activity.toolbox.SmartWifiActivity;
import com.peltenor.freewificonnect.activity.toolbox.WifiHotspotActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolboxFragmentTest {

    @Test
    public void eachCellOpensItsToolAndRouterConfigurationNeedsWifi() throws Exception {
        // Permissions are granted before the activity is built, so it starts with them already in
        // place.
        TestPhone.grantPermissions();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.skip_btn).performClick();
        // Idling the main looper runs the work the skip click posted before the pager is switched
        // to page 1.
        ShadowLooper.idleMainLooper();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) activity.findViewById(R.id.toolbox_grid);
        // The order must match the grid's cell positions: cell i is expected to open tools[i].
        Class<?>[] tools = {WifiHotspotActivity.class, FileTransferActivity.class, SmartWifiActivity.class,
                BonjourActivity.class, NetworkScannerActivity.class, RouterConfigurationActivity.class};
        for (int i = 0; i < tools.length; i++) {
            if (tools[i] == RouterConfigurationActivity.class) {
                // Position and id are both passed as i. getChildAt(i) relies on all six cells
                // being laid out as children of the grid.
                grid.performItemClick(grid.getChildAt(i), i, i);
                assertNull(shadowOf(activity).getNextStartedActivity());
                assertEquals(activity.getString(R.string.no_wifi_connected_text), ShadowToast.getTextOfLatestToast());
                // Once connected, the loop goes on to the common click below, which must now open
                // the router screen.
                TestPhone.connect("Cafe", "00:11:22:33:44:55");
            }
            grid.performItemClick(grid.getChildAt(i), i, i);
            assertEquals(tools[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
