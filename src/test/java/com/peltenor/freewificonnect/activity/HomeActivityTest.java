/*
 * Three Robolectric tests of how HomeActivity starts: the first start with its intro, a later
 * start that ends on a refused permission, and the country code taken from a network location.
 * Each calls startServer, which starts the shared local web service only once per JVM. Results
 * that come from other threads are awaited by sleeping and idling the main looper in bounded
 * loops.
 */
package com.peltenor.freewificonnect.activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.TestPhone;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.service.WifiConnectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void firstStartShowsIntroThenTabsAndTellsOfNewerVersion() throws Exception {
        TestPhone.startServer();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        // Robolectric only records startService, so the first recorded request shows that creating
        // the activity asks for WifiConnectService.
        assertEquals(WifiConnectService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        // Set by resume and cleared by pause, as the end of this test checks.
        assertTrue(HomeActivity.isAppInForeground);
        ViewPager intro = (ViewPager) activity.findViewById(R.id.intro_pager);
        Button skip = (Button) activity.findViewById(R.id.skip_btn);
        assertEquals(3, intro.getAdapter().getCount());
        // Page 2 is the last of the three, where the skip button reads as done.
        intro.setCurrentItem(2);
        assertEquals(activity.getString(R.string.intro_done), skip.getText().toString());
        // Idling after the click runs the posted work that hides the intro container and shows the
        // tabs.
        skip.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.intro_container).getVisibility());
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        // No SIM and no network fix on the host: the locale's country.
        assertEquals("US", BaseApplication.getCountryCode());
        // The stand-in's free version is 2, the app's versionCode 1.
        assertTrue(versionToldAfterTheCheck(activity));
        // Pausing alone clears the static flag.
        controller.pause();
        assertFalse(HomeActivity.isAppInForeground);
    }

    @Test
    public void nextStartGoesToTabsAndAnEqualVersionIsNotTold() throws Exception {
        TestPhone.startServer();
        // Called before the activity is built, so it starts without the intro, as the container
        // check below shows.
        BaseApplication.resetFirstTimeUser();
        // Package info is changed in place to versionCode 2, equal to the server's version, so no
        // newer-version toast is expected.
        shadowOf(TestPhone.app().getPackageManager())
                .getInternalMutablePackageInfo(TestPhone.app().getPackageName()).versionCode = 2;
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.intro_container).getVisibility());
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        assertFalse(versionToldAfterTheCheck(activity));
        // Location refused: the Wi-Fi tab hears the answer and the screen, useless without it, closes.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED, so both asked permissions are refused.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutOperatorCountryTheNetworkFixGivesTheCountryCode() throws Exception {
        TestPhone.startServer();
        // Only the network provider gets a last known location here; the test expects it to give
        // "CA".
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(TestPhone.LAT);
        location.setLongitude(TestPhone.LNG);
        shadowOf((LocationManager) TestPhone.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Polls up to 30 times at 100 ms and stops early once the code is CA; the assert after it
        // reports a timeout.
        for (int i = 0; i < 30 && !"CA".equals(BaseApplication.getCountryCode()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("CA", BaseApplication.getCountryCode());
    }

    /** Waits up to 3 s for the version check's toast. */
    private static boolean versionToldAfterTheCheck(HomeActivity activity) throws InterruptedException {
        // Checks before each wait, so it returns as soon as the toast is seen; after about 3 s the
        // last check gives false.
        String text = activity.getString(R.string.new_version_available);
        for (int i = 0; i < 30 && !ShadowToast.showedToast(text); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.showedToast(text);
    }
}
