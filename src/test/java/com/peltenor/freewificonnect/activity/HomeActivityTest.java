package com.peltenor.freewificonnect.activity;

import android.view.View;

import com.peltenor.freewificonnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void firstTimeUserSeesIntroThenTabs() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.intro_container).getVisibility());
        activity.findViewById(R.id.skip_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.intro_container).getVisibility());
        assertNotNull(activity.findViewById(R.id.open_wifi_list));
    }
}
