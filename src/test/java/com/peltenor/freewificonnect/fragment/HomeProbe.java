package com.peltenor.freewificonnect.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.TestPhone;
import com.peltenor.freewificonnect.activity.HomeActivity;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.dao.WifiModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeProbe {

    @Test
    public void probe() throws Exception {
        TestPhone.startServer();
        TestPhone.grantPermissions();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestPhone.startRequestedServices();
        activity.findViewById(R.id.skip_btn).performClick();
        ShadowLooper.idleMainLooper();
        TestPhone.fix(TestPhone.LAT, TestPhone.LNG);
        TestPhone.scan(TestPhone.readScanFile("stubs/data/scan_results.txt"));
        for (int i = 0; i < 30; i++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("toasts " + ShadowToast.shownToastCount() + " last " + ShadowToast.getTextOfLatestToast());
        System.out.println("country " + BaseApplication.getCountryCode());
        System.out.println("db " + WifiModel.loadAllWithValidLocation().size());
        for (WifiModel m : WifiModel.loadAllWithValidLocation()) System.out.println("  db " + m.getSSID() + " " + m.getPassword() + " " + m.getCapability());
        dump(activity);
        ImageView img = (ImageView) activity.findViewById(R.id.current_location_img);
        Drawable d = img.getDrawable();
        System.out.println("img " + d + (d instanceof BitmapDrawable ? " " + ((BitmapDrawable) d).getBitmap().getWidth() : ""));
        System.out.println("cache " + new File(activity.getCacheDir(), "location_img.PNG").exists());
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("after 11 s: " + WiFiUtils.getTypeBasedList());
        dump(activity);
    }

    private static void dump(HomeActivity activity) {
        for (int id : new int[]{R.id.open_wifi_list, R.id.shared_wifi_list, R.id.protected_wifi_list}) {
            View v = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + " shown=" + v.isShown());
            printTexts(v);
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
