package com.peltenor.freewificonnect.activity.toolbox;

import android.widget.*;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HotProbeTest {
    @Test
    public void probe() throws Exception {
        ShadowLog.stream = System.out;
        WifiHotspotActivity a = Robolectric.buildActivity(WifiHotspotActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView count = (TextView) a.findViewById(R.id.clients_count);
        for (int i = 0; i < 30 && count.getText().length() == 0; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
        System.out.println("count=" + count.getText() + " name=" + ((EditText) a.findViewById(R.id.hotspot_name)).getText() + " btn=" + ((Button) a.findViewById(R.id.hotspot_btn)).getText());
        ((EditText) a.findViewById(R.id.hotspot_name)).setText("");
        a.findViewById(R.id.hotspot_btn).performClick();
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.hotspot_name)).setText("MyAp");
        ((CheckBox) a.findViewById(R.id.wifi_authentication_status)).setChecked(true);
        ((EditText) a.findViewById(R.id.hotspot_password)).setText("short");
        a.findViewById(R.id.hotspot_btn).performClick();
        System.out.println("err=" + ((EditText) a.findViewById(R.id.hotspot_password)).getError());
        ((EditText) a.findViewById(R.id.hotspot_password)).setText("longenough");
        a.findViewById(R.id.hotspot_btn).performClick();
        System.out.println("btn=" + ((Button) a.findViewById(R.id.hotspot_btn)).getText() + " enabled=" + a.findViewById(R.id.hotspot_btn).isEnabled() + " saved=" + BaseApplication.getHotspotName() + "/" + BaseApplication.getHotspotPassword() + "/" + BaseApplication.getHotspotSecurity());
    }
}
