/*
 * Drives SmartWifiActivity's sleep window through its switch and two time-picker dialogs, then
 * checks what lands in BaseApplication and the shadowed AlarmManager. Before each test the default
 * time zone is moved so that local time is near noon, which puts the chosen hours on known sides
 * of "now". The zone is put back after each test. pickWindow turns the switch on and answers the
 * start dialog and then the end dialog, in that order.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.widget.Switch;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static com.peltenor.freewificonnect.TestPhone.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartWifiActivityTest {

    private static final long HOUR = 3600000;
    /**
     * Saved so restoreZone can put back the JVM-wide default that setUp overwrites; without it,
     * later tests in the same JVM would inherit the shifted zone.
     */
    private final TimeZone mZone = TimeZone.getDefault();
    private SmartWifiActivity mActivity;

    @Before
    public void setUp() { // the phone's local time is about 12:00
        // The offset is 12 h minus the UTC time of day, rounded to whole hours. At 09:20 UTC that
        // is 2.67 h, rounded to 3 h, so local time is 12:20. At 18:00 UTC it is -6 h, so local
        // time is 12:00. Rounding keeps local time within half an hour of noon.
        TimeZone.setDefault(new SimpleTimeZone((int) (Math.round((12 * HOUR - System.currentTimeMillis() % (24 * HOUR)) / (double) HOUR) * HOUR), "noon"));
        mActivity = Robolectric.buildActivity(SmartWifiActivity.class).setup().get();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void sleepWindowAlarmsTurnWifiOffThenOnAndMoveADay() throws Exception {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        pickWindow(23, 6);
        long on = BaseApplication.getSleepOnTime();
        long off = BaseApplication.getSleepOffTime();
        assertTrue(BaseApplication.isSleepModeEnabled());
        // 23:00 to 06:00 crosses midnight, so the end falls on the next day, 7 hours after the
        // start, within one second.
        assertEquals(7 * HOUR, off - on, 1000);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // One alarm is set for the start and one for the end.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // getNextScheduledAlarm removes and returns the earliest alarm, so the start comes out
        // first and the end second.
        ShadowAlarmManager.ScheduledAlarm sleepOn = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(on, sleepOn.triggerAtTime);
        // Sending the PendingIntent delivers the alarm broadcast, and idling the main looper lets
        // the receiver run before the asserts.
        sleepOn.operation.send();
        ShadowLooper.idleMainLooper();
        assertFalse(wifi.isWifiEnabled());
        assertTrue(BaseApplication.isSleepModeActivated());

        ShadowAlarmManager.ScheduledAlarm sleepOff = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(off, sleepOff.triggerAtTime);
        sleepOff.operation.send();
        ShadowLooper.idleMainLooper();
        assertTrue(wifi.isWifiEnabled());
        assertFalse(BaseApplication.isSleepModeActivated());
        // Once the end alarm has fired, the window moves one day on: the stored start gains 24 h,
        // and the end alarm rescheduled at index 1 does too.
        assertEquals(on + 24 * HOUR, BaseApplication.getSleepOnTime());
        assertEquals(off + 24 * HOUR, shadowOf(alarms).getScheduledAlarms().get(1).triggerAtTime);
    }

    @Test
    public void windowWhoseStartHasPassedTodayRunsFromTomorrow() {
        // At about noon, 08:00 has already passed, so the window starts tomorrow at 08:00 and ends
        // at 14:00, 6 hours later.
        pickWindow(8, 14);
        assertTrue(BaseApplication.isSleepModeEnabled());
        assertEquals(6 * HOUR, BaseApplication.getSleepOffTime() - BaseApplication.getSleepOnTime(), 1000);
    }

    @Test
    public void sameTimeOrEndBeforeStartIsRefused() {
        // Each pair must be refused with the toast, with the switch turned back off, sleep mode
        // not enabled and no alarm scheduled.
        int[][] windows = {{23, 23}, {23, 22}};
        for (int[] window : windows) {
            pickWindow(window[0], window[1]);
            assertEquals(mActivity.getString(R.string.invalid_sleeping_time), ShadowToast.getTextOfLatestToast());
            assertFalse(((Switch) mActivity.findViewById(R.id.auto_turn_off_sleeping_switch)).isChecked());
            assertFalse(BaseApplication.isSleepModeEnabled());
            assertEquals(0, shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        }
    }

    /**
     * Turning the switch on opens the start picker, and confirming it opens the end picker, so
     * each pass takes the latest dialog. Idling after the click lets the next dialog appear.
     */
    private void pickWindow(int from, int to) {
        ((Switch) mActivity.findViewById(R.id.auto_turn_off_sleeping_switch)).setChecked(true);
        for (int hour : new int[]{from, to}) {
            TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
            dialog.updateTime(hour, 0);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
    }
}
