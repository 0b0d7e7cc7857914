/*
 * Opens HomeActivity against TestPhone's local server, skips the first screen and switches the
 * pager to page 2 to show the offers grid. It then waits until the progress bar stops being
 * visible. The tests check the list for the stored country code, one entry per app with installed
 * apps left out, the market link opened by a tap, and the retry text shown for an empty answer.
 * names joins the shown app names for a compact comparison.
 */
package com.peltenor.freewificonnect.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.TestPhone;
import com.peltenor.freewificonnect.activity.HomeActivity;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.model.yamobi.OfferData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoverAppsFragmentTest {

    private HomeActivity mActivity;
    private GridView mGrid;

    @Test
    public void listsTheCountrysOffersBestPayoutFirstAndTapOpensTheLink() throws Exception {
        openOffersTab("US");
        assertEquals("Trail Notes, Tide Clock", names());
        // Tapping the first cell starts a VIEW intent with that app's market link.
        mGrid.performItemClick(mGrid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=org.example.trailnotes", intent.getDataString());
    }

    @Test
    public void oneOfferPerAppAtItsBestPayoutAndInstalledAppsLeftOut() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.example.tideclock";
        // Registering tideclock with the shadow package manager makes it count as installed.
        shadowOf(TestPhone.app().getPackageManager()).installPackage(installed);
        openOffersTab("US");
        assertEquals("Trail Notes", names());
        // Trail Notes appears once, at the offer whose id is 9002.
        assertEquals(9002, ((OfferData) mGrid.getChildAt(0).getTag()).getOfferId());
    }

    /** With no country code stored yet the answer is empty: the retry text, whose tap fetches again. */
    @Test
    public void emptyAnswerShowsRetryThatFetchesAgain() throws Exception {
        openOffersTab(null);
        View retry = mActivity.findViewById(R.id.tv_empty_view);
        assertTrue(retry.isShown());
        // A country code is set before the tap, so the second fetch returns offers: Mill Sketch
        // and Tide Clock.
        BaseApplication.setCountryCode("ca");
        retry.performClick();
        waitForOffers();
        assertEquals("Mill Sketch, Tide Clock", names());
    }

    private void openOffersTab(String countryCode) throws Exception {
        TestPhone.startServer();
        TestPhone.grantPermissions();
        mActivity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The code is stored after setup but before the offers page is shown, so the fetch uses
        // it.
        BaseApplication.setCountryCode(countryCode);
        mActivity.findViewById(R.id.skip_btn).performClick();
        ShadowLooper.idleMainLooper();
        ((ViewPager) mActivity.findViewById(R.id.pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        mGrid = (GridView) mActivity.findViewById(R.id.apps_grid);
        waitForOffers();
    }

    private void waitForOffers() throws InterruptedException {
        View progress = mActivity.findViewById(R.id.progress_bar);
        // Polls up to 50 times 100 ms, about 5 s, while the progress bar is visible, and idling
        // lets the fetch's result reach the main thread. A timeout does not fail here; the later
        // asserts catch it.
        for (int i = 0; i < 50 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < mGrid.getChildCount(); i++) {
            // Only the grid's current child views are read, so names lists the cells that are laid
            // out.
            names.append(i > 0 ? ", " : "").append(((TextView) mGrid.getChildAt(i).findViewById(R.id.tv_app_name)).getText());
        }
        return names.toString();
    }
}
