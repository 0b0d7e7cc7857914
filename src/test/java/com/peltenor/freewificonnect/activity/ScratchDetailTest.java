package com.peltenor.freewificonnect.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.TestPhone;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.view.FreeWifiListview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchDetailTest {

    @Test
    public void job6() throws Exception {
        TestPhone.startServer();
        TestPhone.grantPermissions();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestPhone.startRequestedServices();
        home.findViewById(R.id.skip_btn).performClick();
        TestPhone.fix(TestPhone.LAT, TestPhone.LNG);
        TestPhone.scan(TestPhone.readScanFile("stubs/data/scan_results.txt"));
        for (int i = 0; i < 20; i++) { Thread.sleep(200); ShadowLooper.idleMainLooper(); }
        System.out.println("DB: " + WifiModel.loadAll().size() + " valid " + WifiModel.loadAllWithValidLocation().size());
        for (String k : WiFiUtils.getTypeBasedList().keySet()) {
            System.out.print(k + ":");
            for (WifiModel m : WiFiUtils.getTypeBasedList().get(k)) System.out.print(" " + m.getSSID() + "/" + m.getCapability());
            System.out.println();
        }
        for (String type : new String[]{"open_wifi", "shared_wifi", "protected_wifi"}) {
            Intent i = new Intent(home, AllWifiActivity.class).putExtra("wifi_type", type);
            AllWifiActivity all = Robolectric.buildActivity(AllWifiActivity.class, i).setup().get();
            ListView list = (ListView) all.findViewById(R.id.all_wifi_list);
            list.measure(0, 0); list.layout(0, 0, 720, 2000);
            System.out.print(type + " title=" + all.getTitle() + " rows=" + list.getAdapter().getCount() + ":");
            for (int r = 0; r < list.getAdapter().getCount(); r++) {
                View row = list.getAdapter().getView(r, null, list);
                System.out.print(" " + ((TextView) row.findViewById(R.id.tv_wifi_name)).getText() + "(" + ((TextView) row.findViewById(R.id.tv_wifi_state)).getText() + ")");
            }
            System.out.println();
            if (list.getAdapter().getCount() > 0) {
                View row = list.getChildAt(0);
                System.out.println("child0=" + row);
                list.performItemClick(row, 0, 0);
                Intent next = shadowOf(all).getNextStartedActivity();
                System.out.println("next=" + next + " " + next.getExtras());
            }
        }
    }
}
