/*
 * Settings screen for two automatic WiFi-off options: a nightly sleeping window chosen through two
 * successive time pickers, and a low-battery mode. Each choice is written through static setters
 * on BaseApplication and read back from there to draw the switches and the window label. One
 * picker listener serves both dialogs, and the fromTimeSet flag decides whether a picked time is
 * the start or the end. A valid end enables sleep mode and schedules alerts through WiFiUtils.
 * Unchecking the sleeping switch, by the user or by the code after a cancel or an invalid window,
 * zeroes both times and cancels those alerts.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.NativeExpressAdView;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;

import java.util.Calendar;
import java.util.Date;
import com.peltenor.freewificonnect.constansts.AnalyticsConstants;

public class SmartWifiActivity extends BaseActivity {

    private Switch sleepingSwitch;
    private Switch lowBatterySwitch;
    /**
     * Shows the stored window as "start - end" in local time-of-day format, or is empty while
     * sleep mode is off.
     */
    private TextView sleepingTime;

    // true while the end time of the sleeping window is being picked
    private boolean fromTimeSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_wifi);

        sleepingSwitch = (Switch) findViewById(R.id.auto_turn_off_sleeping_switch);
        lowBatterySwitch = (Switch) findViewById(R.id.auto_turn_off_battery_switch);
        sleepingTime = (TextView) findViewById(R.id.sleeping_time);

        // Runs before the listeners are attached, so setting the switches from stored state opens
        // no picker and resets nothing.
        renderView();

        sleepingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Both pickers start at the current hour and minute. Cancelling this one unchecks
                // the switch, which re-enters this listener with false and clears the stored
                // window.
                if (b) {
                    Date now = Calendar.getInstance().getTime();
                    TimePickerDialog timePickerDialog = new TimePickerDialog(SmartWifiActivity.this, onTimeSetListener, now.getHours(), now.getMinutes(), DateFormat.is24HourFormat(SmartWifiActivity.this));
                    timePickerDialog.setTitle(R.string.sleeping_time_from);
                    timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            sleepingSwitch.setChecked(false);
                        }
                    });
                    timePickerDialog.show();
                } else {
                    // The same reset runs whenever the code unchecks the switch, so a cancelled or
                    // rejected window also loses the start time stored by the first picker.
                    BaseApplication.setSleepOnTime(0);
                    BaseApplication.setSleepOffTime(0);
                    BaseApplication.setSleepModeActivated(false);
                    BaseApplication.setSleepModeEnabled(false);

                    WiFiUtils.cancelAlertsForSleepMode(SmartWifiActivity.this);
                }
                // When the switch is checked, the picker has not returned yet, so this redraws the
                // label from the state stored before the choice.
                refreshTime();
            }
        });
        lowBatterySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                BaseApplication.setLowBatteryModeEnabled(b);
                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.SMART_WIFI, AnalyticsConstants.LOW_BATTERY, b ? AnalyticsConstants.TURN_ON : AnalyticsConstants.TURN_OFF);
            }
        });

        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.ad_view);
        renderAdView(adView);
    }

    private void renderView() {
        sleepingSwitch.setChecked(BaseApplication.isSleepModeEnabled());
        lowBatterySwitch.setChecked(BaseApplication.isLowBatteryModeEnabled());
        refreshTime();
    }

    /**
     * The stored values are epoch milliseconds, and only the time of day is shown, so a window
     * reaching into the next day still reads like "22:00 - 06:00".
     */
    private void refreshTime() {
        if (BaseApplication.isSleepModeEnabled()) {
            sleepingTime.setText(DateUtils.formatDateTime(getApplicationContext(), BaseApplication.getSleepOnTime(), DateUtils.FORMAT_SHOW_TIME) + " - " + DateUtils.formatDateTime(getApplicationContext(), BaseApplication.getSleepOffTime(), DateUtils.FORMAT_SHOW_TIME));
        } else {
            sleepingTime.setText("");
        }
    }

    /**
     * The second dialog registers this same listener, so the two picks arrive here one after the
     * other.
     */
    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
            if (!fromTimeSet) {
                // Keeps today's date and the current milliseconds, with the picked hour and
                // minute. Example: at 23:10, picking 22:00 gives today 22:00, which is past, so
                // the start becomes tomorrow 22:00.
                Date from = new Date();
                from.setHours(hours);
                from.setMinutes(minutes);
                from.setSeconds(0);
                if (from.getTime() < System.currentTimeMillis()) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(from);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    from = calendar.getTime();
                }
                BaseApplication.setSleepOnTime(from.getTime());

                // Must be set before the second dialog appears so its result takes the end branch
                // below.
                fromTimeSet = true;

                Date now = Calendar.getInstance().getTime();
                TimePickerDialog timePickerDialog = new TimePickerDialog(SmartWifiActivity.this, onTimeSetListener, now.getHours(), now.getMinutes(), DateFormat.is24HourFormat(SmartWifiActivity.this));
                timePickerDialog.setTitle(R.string.sleeping_time_to);
                timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        fromTimeSet = false;
                        sleepingSwitch.setChecked(false);
                    }
                });
                timePickerDialog.show();
                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.SMART_WIFI, AnalyticsConstants.AUTO_SLEEP, AnalyticsConstants.TURN_OFF_FROM);

            } else {
                // Same construction as the start. Example: at 21:00 with the start at today 22:00,
                // picking 06:00 gives today 06:00, already past, so it becomes tomorrow 06:00,
                // after the start.
                Date to = new Date();
                to.setHours(hours);
                to.setMinutes(minutes);
                to.setSeconds(0);

                // An end time already past today, or one today while the start was moved to
                // tomorrow, is moved to tomorrow. If it is still before the stored start, it moves
                // one more day, so the end falls after the start.
                if (to.getTime() < System.currentTimeMillis()
                        || to.getDate() != new Date(BaseApplication.getSleepOnTime()).getDate()) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(to);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);

                    if (calendar.getTime().getTime() < BaseApplication.getSleepOnTime()) {
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    to = calendar.getTime();
                }

                Date from = new Date(BaseApplication.getSleepOnTime());

                // Rejects an end with the same hour and minute as the start, or one that is not
                // strictly later than the start but earlier than a full day after it. Example: a
                // start of 22:00 and an end of 22:00 are rejected.
                if ((to.getHours() == from.getHours() && to.getMinutes() == from.getMinutes()) || (to.getTime() >= BaseApplication.getSleepOnTime() + DateUtils.DAY_IN_MILLIS || to.getTime() <= BaseApplication.getSleepOnTime())) {
                    Toast.makeText(SmartWifiActivity.this, R.string.invalid_sleeping_time, Toast.LENGTH_SHORT).show();
                    // Unchecking fires the switch listener, which zeroes both stored times and
                    // cancels alerts.
                    sleepingSwitch.setChecked(false);
                } else {
                    // The end time and the enabled flag are stored only for a valid window, before
                    // the alerts are scheduled from them.
                    BaseApplication.setSleepOffTime(to.getTime());
                    BaseApplication.setSleepModeEnabled(true);
                    WiFiUtils.addAlertsForSleepMode(SmartWifiActivity.this);
                    AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.SMART_WIFI, AnalyticsConstants.AUTO_SLEEP, AnalyticsConstants.TURN_OFF_TO);
                }


                refreshTime();
                // Cleared here and in the cancel handler of the end picker, so the next time the
                // switch is checked the flow starts again with the start picker.
                fromTimeSet = false;

            }

        }
    };
}
