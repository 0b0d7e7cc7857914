/*
 * Tests WifiHotspotActivity, the hotspot notification shown alongside WifiConnectService, the
 * auto-turn-off alarm, the form checks before turning the hotspot on, and WifiApManager's client
 * list. A custom WifiManager shadow answers isWifiApEnabled from the static flag sApOn. A test
 * therefore sets the flag and then broadcasts the AP state change so the app reads it again. As in
 * the other toolbox tests, local time is moved near noon before each test and restored after it.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.helper.hotspotutils.ClientScanResult;
import com.peltenor.freewificonnect.helper.hotspotutils.WifiApManager;
import com.peltenor.freewificonnect.service.WifiConnectService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static com.peltenor.freewificonnect.TestPhone.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The hotspot: android-all 35 has isWifiApEnabled (shadowed here) but no setWifiApEnabled. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiHotspotActivityTest.HotspotShadow.class)
public class WifiHotspotActivityTest {

    /**
     * Static so that the static nested shadow can read it; each test sets it before the activity
     * or broadcast that should see it.
     */
    static boolean sApOn;
    private final TimeZone mZone = TimeZone.getDefault();

    @Implements(WifiManager.class)
    public static class HotspotShadow extends ShadowWifiManager {
        @Implementation
        protected boolean isWifiApEnabled() {
            return sApOn;
        }
    }

    @Before
    public void noon() { // the phone's local time is about 12:00
        long hour = 3600000;
        // This is the same near-noon shift as in SmartWifiActivityTest: 12 h minus the UTC time of
        // day, rounded to whole hours.
        TimeZone.setDefault(new SimpleTimeZone((int) (Math.round((12 * hour - System.currentTimeMillis() % (24 * hour)) / (double) hour) * hour), "noon"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void notificationFollowsHotspotAndAutoTurnOffFires() throws Exception {
        // The service is created before the hotspot is reported on and is destroyed at the end of
        // the test.
        ServiceController<WifiConnectService> service = Robolectric.buildService(WifiConnectService.class).create();
        sApOn = true;
        WifiHotspotActivity activity = Robolectric.buildActivity(WifiHotspotActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // With the hotspot reported on, exactly one notification is shown.
        assertEquals(1, shadowOf(notifications).size());

        sApOn = false;
        // Changing the flag alone changes nothing until the AP state broadcast is sent and
        // handled.
        apStateChanged();
        assertEquals(0, shadowOf(notifications).size());

        sApOn = true;
        apStateChanged();
        // At about noon, 10:00 has already passed, so the time is refused with a toast, the switch
        // is turned back off and no alarm is scheduled.
        pickTurnOffTime(activity, 10);
        assertEquals(activity.getString(R.string.hotspot_invalid_time_text), ShadowToast.getTextOfLatestToast());
        assertFalse(((Switch) activity.findViewById(R.id.auto_turn_off_switch)).isChecked());
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // 14:00 is still ahead today, so an alarm is set at the stored auto-turn-off time.
        pickTurnOffTime(activity, 14);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(BaseApplication.getAutoTurnOffTime(), alarm.triggerAtTime);
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        // Firing the alarm resets the stored time to 0.
        assertEquals(0, BaseApplication.getAutoTurnOffTime());
        // no setWifiApEnabled here: the hotspot and its notification stay
        assertEquals(1, shadowOf(notifications).size());
        service.destroy();
    }

    @Test
    public void turnOnNeedsNameAndProtectedPasswordOfEight() {
        // With the hotspot off, the button acts as "turn on".
        sApOn = false;
        WifiHotspotActivity activity = Robolectric.buildActivity(WifiHotspotActivity.class).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.hotspot_name);
        EditText password = (EditText) activity.findViewById(R.id.hotspot_password);
        TextView button = (TextView) activity.findViewById(R.id.hotspot_btn);
        // A name of one space is refused.
        name.setText(" ");
        button.performClick();
        assertEquals(activity.getString(R.string.invalid_hotspot_name), ShadowToast.getTextOfLatestToast());

        name.setText("Cabin");
        ((CheckBox) activity.findViewById(R.id.wifi_authentication_status)).setChecked(true);
        // With protection checked, seven characters is one too few: the error goes on the password
        // field and security is not saved.
        password.setText("1234567");
        button.performClick();
        assertEquals(activity.getString(R.string.hotspot_pwd_req_text), password.getError());
        assertFalse(BaseApplication.getHotspotSecurity());

        // Eight characters is accepted: name, password and security are stored, and the button
        // shows the turning-on text and is disabled.
        password.setText("12345678");
        button.performClick();
        assertEquals("Cabin", BaseApplication.getHotspotName());
        assertEquals("12345678", BaseApplication.getHotspotPassword());
        assertTrue(BaseApplication.getHotspotSecurity());
        assertEquals(activity.getString(R.string.hotspot_turning_on_text), button.getText());
        assertFalse(button.isEnabled());
    }

    @Test
    public void clientsAreOnlyTheHotspotInterfaceRows() throws Exception {
        List<List<ClientScanResult>> found = new ArrayList<>();
        // The list comes back through a callback, so the loop sleeps and idles the looper up to 50
        // times 100 ms, about 5 s, until the first list arrives.
        new WifiApManager(app()).getClientList(false, found::add);
        for (int i = 0; i < 50 && found.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, found.size());
        // Without onlyReachables nothing is pinged; rows of other interfaces (eth0, lo) are left out.
        for (ClientScanResult client : found.get(0)) {
            // Each reported device name has to start with wlan or ap.
            assertTrue(client.getDevice().matches("(wlan|ap).*"));
        }
    }

    private void apStateChanged() {
        // Idling after the broadcast lets the registered receivers run before the caller's next
        // assert.
        app().sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        ShadowLooper.idleMainLooper();
    }

    private void pickTurnOffTime(WifiHotspotActivity activity, int hour) {
        ((Switch) activity.findViewById(R.id.auto_turn_off_switch)).setChecked(true);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
