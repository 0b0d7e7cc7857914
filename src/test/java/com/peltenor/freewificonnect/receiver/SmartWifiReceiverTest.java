/*
 * Robolectric tests of the app's handling of battery and boot broadcasts, checked through Wi-Fi
 * state, started services, scheduled alarms and BaseApplication's sleep settings. Each broadcast
 * goes through send(), which idles the main looper so the receiver has run before anything is
 * asserted.
 */
package com.peltenor.freewificonnect.receiver;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.service.WifiConnectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.peltenor.freewificonnect.TestPhone.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartWifiReceiverTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000;

    @Test
    public void lowBatteryTurnsWifiOffAndOkayBackOnOutsideSleep() {
        WifiManager wifi = wifi();
        BaseApplication.setLowBatteryModeEnabled(true);
        // With low-battery mode on, BATTERY_LOW turns Wi-Fi off. BATTERY_OKAY turns it back on
        // only while sleep mode is not active.
        send(Intent.ACTION_BATTERY_LOW);
        assertFalse(wifi.isWifiEnabled());
        BaseApplication.setSleepModeActivated(true);
        send(Intent.ACTION_BATTERY_OKAY);
        assertFalse(wifi.isWifiEnabled());
        BaseApplication.setSleepModeActivated(false);
        send(Intent.ACTION_BATTERY_OKAY);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void bootStartsServiceAndReArmsOrRollsTheWindow() {
        WifiManager wifi = wifi();
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        BaseApplication.setSleepModeEnabled(true);
        // Window one to two hours ahead: boot must start WifiConnectService and schedule an alarm
        // at the window's start.
        boot(now + HOUR, now + 2 * HOUR); // before the window
        assertEquals(WifiConnectService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(now + HOUR, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        // Window began an hour ago: boot must turn Wi-Fi off and mark sleep mode active.
        boot(now - HOUR, now + HOUR); // inside
        assertFalse(wifi.isWifiEnabled());
        assertTrue(BaseApplication.isSleepModeActivated());

        // Window ended two hours ago and must roll to the same clock times tomorrow. On is now - 3
        // h + 24 h = now + 21 h, and off is now + 22 h, each checked within a minute.
        boot(now - 3 * HOUR, now - 2 * HOUR); // after: same clock times, next day
        assertFalse(BaseApplication.isSleepModeActivated());
        long off = BaseApplication.getSleepOffTime();
        assertEquals(21 * HOUR, BaseApplication.getSleepOnTime() - now, 60000);
        assertEquals(22 * HOUR, off - now, 60000);
        // The second scheduled alarm must fire at the rolled-over off time.
        assertEquals(off, shadowOf(alarms).getScheduledAlarms().get(1).triggerAtTime);
    }

    private WifiManager wifi() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts enabled so a switch-off by the receiver can be seen.
        wifi.setWifiEnabled(true);
        return wifi;
    }

    private void boot(long on, long off) {
        BaseApplication.setSleepOnTime(on);
        BaseApplication.setSleepOffTime(off);
        send(Intent.ACTION_BOOT_COMPLETED);
    }

    private void send(String action) {
        app().sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }
}
