/*
 * Lets the user start or stop a Wi-Fi hotspot with a name and an optional password, shows how many
 * clients are connected, and can schedule an automatic turn-off. onCreate wires the views and
 * listeners, then initUi fills them from the settings saved in BaseApplication. Hotspot state
 * broadcasts, onResume and a 10-second polling loop all call refreshUi, which syncs the controls
 * with the real hotspot state. The auto turn-off time is stored in BaseApplication, scheduled as
 * an alarm that fires HotspotTurnOffReceiver, and counted down on screen by timerHandler. Every
 * change that affects the notification posts SHOW_HOTSPOT_NOTIFICATION on the EventBus.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.common.enums.NotificationEnum;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.helper.hotspotutils.ClientScanResult;
import com.peltenor.freewificonnect.helper.hotspotutils.FinishScanListener;
import com.peltenor.freewificonnect.helper.hotspotutils.WifiApManager;
import com.peltenor.freewificonnect.receiver.HotspotTurnOffReceiver;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import com.peltenor.freewificonnect.constansts.AnalyticsConstants;

public class WifiHotspotActivity extends BaseActivity {


    /**
     * Request code shared by addAlertForTurnOff and cancelAlert, so both build the same
     * PendingIntent and the cancel hits the alarm that was set.
     */
    private static final int BROADCAST_ID = 100;
    private static final int TIMER_ID = 10;
    /**
     * Polling interval in milliseconds for refreshHandler, so the client count and button state
     * update even without a broadcast.
     */
    private static final int REFRESH_TIME = 10000;


    EditText hotspotName;
    EditText hotspotPassword;
    Button hotspotButton;
    CheckBox wifiAuthenticationStatus;
    TextView clientsCount;

    WifiApManager wifiApManager = null;
    LinearLayout wifiHotspotStatus = null;
    LinearLayout hotspotDetails;
    Switch autoTurnOffSwitch;
    /**
     * Set just before initUi checks the switch in code, so the switch listener skips that one
     * event instead of opening a time picker.
     */
    boolean isFirst = false;
    LinearLayout autoTurnOffConatiner;
    TextView stopTime;

    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Ticks once a second while the stored turn-off time is still ahead and stops
            // re-posting once it has passed, so the countdown ends by itself; removing TIMER_ID
            // messages elsewhere is the only other way to stop it.
            if (BaseApplication.getAutoTurnOffTime() > System.currentTimeMillis() && stopTime != null) {
                // Shows the remaining time as a relative span, such as "in 5 minutes", measured
                // against the current clock.
                stopTime.setText(DateUtils.getRelativeTimeSpanString(BaseApplication.getAutoTurnOffTime(), System.currentTimeMillis(), 1L));
                sendEmptyMessageDelayed(TIMER_ID, 1000);
            }

        }
    };

    /**
     * Last hotspot state that refreshUi acted on; it starts false, so opening the screen while the
     * hotspot is already on runs the slide-in once.
     */
    boolean isWifiHotspotEnabled = false;


    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {


            // Builds today's date at the picked hour and minute, with no rollover to tomorrow: at
            // 14:30, picking 14:10 yields a past time and falls into the rejection branch.
            final Date selectedDate = new Date();
            selectedDate.setHours(hourOfDay);
            selectedDate.setMinutes(minute);
            selectedDate.setSeconds(0);


            if (selectedDate.getTime() > System.currentTimeMillis()) {

                // Saves the time first, because timerHandler and the notification both read it
                // from BaseApplication.
                BaseApplication.setAutoTurnOffTime(selectedDate.getTime());

                addAlertForTurnOff(selectedDate.getTime());
                timerHandler.sendEmptyMessage(TIMER_ID);


                EventBus.getDefault().post(NotificationEnum.SHOW_HOTSPOT_NOTIFICATION);
                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.WIFI_HOTSPOT, AnalyticsConstants.AUTO_TURN_OFF, AnalyticsConstants.TIME_SET);

            } else {
                // Unchecking here fires the switch listener's off branch, which clears any saved
                // time and cancels the alarm.
                autoTurnOffSwitch.setChecked(false);
                Toast.makeText(WifiHotspotActivity.this, R.string.hotspot_invalid_time_text, Toast.LENGTH_SHORT).show();

                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.WIFI_HOTSPOT, AnalyticsConstants.AUTO_TURN_OFF, AnalyticsConstants.INVALID_TIME);
            }

        }
    };
    BroadcastReceiver wifiAPReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {

                // The extra falls back to 0 when the broadcast carries no state.
                int wifiStatus = intent.getIntExtra("wifi_state", 0);

                if (wifiStatus == 13) {
                }
                // Runs on every state broadcast, including in-between states; refreshUi replays
                // the slide only when the on/off result changes.
                refreshUi();
            }
        }
    };

    IntentFilter mIntentFilter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");

    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshUi();
            // Re-posts itself, so one message keeps the loop going until onStop removes messages
            // with what 0.
            sendEmptyMessageDelayed(0, REFRESH_TIME);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_hotspot);

        // Must be created before initUi and refreshUi run, because both skip all their work while
        // it is null.
        wifiApManager = new WifiApManager(WifiHotspotActivity.this);


        wifiHotspotStatus = (LinearLayout) findViewById(R.id.wifi_hotspot_status);
        findViewById(R.id.content);
        clientsCount = (TextView) findViewById(R.id.clients_count);


        hotspotDetails = (LinearLayout) findViewById(R.id.hotspot_details);
        hotspotName = (EditText) findViewById(R.id.hotspot_name);
        wifiAuthenticationStatus = (CheckBox) findViewById(R.id.wifi_authentication_status);
        hotspotPassword = (EditText) findViewById(R.id.hotspot_password);
        hotspotButton = (Button) findViewById(R.id.hotspot_btn);
        autoTurnOffConatiner = (LinearLayout) findViewById(R.id.auto_turn_off_container);
        stopTime = (TextView) findViewById(R.id.stop_time);


        autoTurnOffSwitch = (Switch) findViewById(R.id.auto_turn_off_switch);


        // The password field is visible only while the secured option is checked; the option's
        // saved value is applied later in initUi, which triggers this listener.
        wifiAuthenticationStatus.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hotspotPassword.setVisibility(View.VISIBLE);
                } else {
                    hotspotPassword.setVisibility(View.GONE);
                }
            }
        });


        autoTurnOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Consumes the single programmatic check made in initUi, so restoring a pending
                // turn-off does not reopen the picker.
                if (isFirst) {
                    isFirst = false;
                } else {

                    if (isChecked) {

                        Date currentdDate = Calendar.getInstance().getTime();

                        TimePickerDialog dialog = new TimePickerDialog(WifiHotspotActivity.this, onTimeSetListener, currentdDate.getHours(), currentdDate.getMinutes(), DateFormat.is24HourFormat(WifiHotspotActivity.this));
                        // Cancelling the picker unchecks the switch, so the switch never stays on
                        // without a scheduled time.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                autoTurnOffSwitch.setChecked(false);
                            }
                        });
                        dialog.show();

                    } else {
                        // Turning the switch off stops the countdown, stores 0 as "no turn-off",
                        // cancels the alarm and refreshes the notification.
                        stopTime.setText("");
                        timerHandler.removeMessages(TIMER_ID);

                        BaseApplication.setAutoTurnOffTime(0l);
                        cancelAlert();
                        EventBus.getDefault().post(NotificationEnum.SHOW_HOTSPOT_NOTIFICATION);

                    }

                }
            }
        });


        hotspotButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current real state decides the action: when the hotspot is on, the same
                // configuration type is passed with false to turn it off.
                if (wifiApManager.isWifiApEnabled()) {


                    if (wifiAuthenticationStatus.isChecked()) {

                        wifiApManager.setWifiApEnabled(WiFiUtils.getProtectedWifiConfiguration(hotspotName.getText().toString(), hotspotPassword.getText().toString()), false);


                    } else {

                        wifiApManager.setWifiApEnabled(WiFiUtils.getOpenWifiConfiguration(hotspotName.getText().toString()), false);

                    }

                    // The button stays disabled with a "turning off" label until refreshUi
                    // re-enables it after a broadcast or the next poll.
                    hotspotButton.setText(R.string.hotspot_turning_off_text);
                    hotspotButton.setEnabled(false);
                    // If the switch was on, this fires its listener and cancels any pending auto
                    // turn-off; if it was already off, no change event fires.
                    autoTurnOffSwitch.setChecked(false);

                    AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.WIFI_HOTSPOT, AnalyticsConstants.TURN_OFF, null);


                } else {


                    if (wifiAuthenticationStatus.isChecked()) {
                        // A secured hotspot needs both a name and a password that are non-blank
                        // after trimming.
                        if (hotspotName.getText() == null || hotspotName.getText().toString().trim().isEmpty() || hotspotPassword.getText() == null || hotspotPassword.getText().toString().trim().isEmpty()) {
                            Toast.makeText(getApplicationContext(), R.string.invalid_hotspot_name_password, Toast.LENGTH_SHORT).show();
                        } else if (hotspotPassword.getText().toString().trim().length() >= 8) {
                            // The entered values are saved before the hotspot is started, so
                            // initUi restores them the next time the screen opens.
                            BaseApplication.setHotspotName(hotspotName.getText().toString());
                            BaseApplication.setHotspotPassword(hotspotPassword.getText().toString());
                            BaseApplication.setHotspotSecurity(true);

                            wifiApManager.setWifiApEnabled(WiFiUtils.getProtectedWifiConfiguration(hotspotName.getText().toString(), hotspotPassword.getText().toString()), true);

                            hotspotButton.setText(R.string.hotspot_turning_on_text);
                            hotspotButton.setEnabled(false);

                            AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.WIFI_HOTSPOT, AnalyticsConstants.TURN_ON, null);


                        } else {
                            hotspotPassword.setError(getString(R.string.hotspot_pwd_req_text));
                        }

                    } else {
                        // An open hotspot needs only a non-blank name; any saved password is left
                        // unchanged.
                        if (hotspotName.getText() == null || hotspotName.getText().toString().trim().isEmpty()) {
                            Toast.makeText(getApplicationContext(), R.string.invalid_hotspot_name, Toast.LENGTH_SHORT).show();
                        } else {
                            BaseApplication.setHotspotName(hotspotName.getText().toString());
                            BaseApplication.setHotspotSecurity(false);
                            wifiApManager.setWifiApEnabled(WiFiUtils.getOpenWifiConfiguration(hotspotName.getText().toString()), true);
                            hotspotButton.setText(R.string.hotspot_turning_on_text);
                            hotspotButton.setEnabled(false);

                            AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.WIFI_HOTSPOT, AnalyticsConstants.TURN_ON, null);


                        }


                    }


                }
            }
        });
        initUi();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so broadcasts only reach the screen while it
        // is visible.
        registerReceiver(wifiAPReceiver, mIntentFilter);
        // The first poll is delayed by a full interval, because onResume already refreshes right
        // away.
        refreshHandler.sendEmptyMessageDelayed(0, REFRESH_TIME);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(wifiAPReceiver);
        refreshHandler.removeMessages(0);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The inherited interstitial ad is shown only when the hotspot was last seen on and the ad
        // has loaded.
        if (isWifiHotspotEnabled && mInterstitialAd.isLoaded()) mInterstitialAd.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUi();

    }

    private void initUi() {
        if (wifiApManager != null) {
            hotspotName.setText(BaseApplication.getHotspotName());
            // Places the cursor at the end of the restored text; the saved name and password must
            // be non-null because length() is called on them.
            hotspotName.setSelection(BaseApplication.getHotspotName().length());
            hotspotPassword.setText(BaseApplication.getHotspotPassword());
            hotspotPassword.setSelection(BaseApplication.getHotspotPassword().length());
            wifiAuthenticationStatus.setChecked(BaseApplication.getHotspotSecurity());

            if (wifiApManager.isWifiApEnabled()) {
                autoTurnOffConatiner.setVisibility(View.VISIBLE);

                // A saved time still in the future restores the switch and the countdown; an
                // expired one is reset to 0 and the switch is turned off.
                if (BaseApplication.getAutoTurnOffTime() > System.currentTimeMillis()) {
                    isFirst = true;
                    autoTurnOffSwitch.setChecked(true);
                    timerHandler.sendEmptyMessage(TIMER_ID);
                } else {
                    autoTurnOffSwitch.setChecked(false);
                    BaseApplication.setAutoTurnOffTime(0l);
                }

            } else {
                autoTurnOffConatiner.setVisibility(View.GONE);
            }

        }
    }


    private void refreshUi() {
        if (wifiApManager != null && wifiHotspotStatus != null) {

            // Re-enables the button that a turn-on or turn-off tap disabled, now that a fresh
            // state is being read.
            hotspotButton.setEnabled(true);

            wifiApManager.getClientList(true, new FinishScanListener() {
                @Override
                public void onFinishScan(ArrayList<ClientScanResult> clients) {
                    // The count falls back to 0 when the scan returns no list.
                    int clientsSize = 0;
                    if (clients != null) {
                        clientsSize = clients.size();
                    }
                    if (clientsCount != null)
                        clientsCount.setText(getString(R.string.clients_connected_text, clientsSize));
                }
            });


            if (wifiApManager.isWifiApEnabled()) {
                // While the hotspot is on, the name and password are locked and the auto turn-off
                // controls are shown; while it is off, the reverse applies.
                hotspotName.setEnabled(false);
                hotspotPassword.setEnabled(false);
                wifiAuthenticationStatus.setVisibility(View.GONE);
                autoTurnOffConatiner.setVisibility(View.VISIBLE);
            } else {
                hotspotName.setEnabled(true);
                hotspotPassword.setEnabled(true);
                wifiAuthenticationStatus.setVisibility(View.VISIBLE);
                autoTurnOffConatiner.setVisibility(View.GONE);
            }


            // The re-enabled button is labelled for the current state.
            if (wifiApManager.isWifiApEnabled()) {
                hotspotButton.setText(R.string.hotspot_turn_off_text);
            } else {
                hotspotButton.setText(R.string.hotspot_turn_on_text);
            }

            // The slide animation and notification only run when the hotspot state differs from
            // the last one seen here, so the 10-second refresh and repeated broadcasts do not
            // replay the animation.
            if (isWifiHotspotEnabled != wifiApManager.isWifiApEnabled()) {


                changeWifiStatus(wifiApManager.isWifiApEnabled());
                // Records the state after the animation starts, so the next refresh with the same
                // state skips this block.
                isWifiHotspotEnabled = wifiApManager.isWifiApEnabled();

            }


        }
    }


    private void changeWifiStatus(final boolean show) {

        final float fromY, toY;
        // Slide distance in pixels; for example, with the status bar at Y 0 and a height of 48,
        // showing moves the details from 0 to 48 and hiding moves them from 48 back to 0.
        final float height = getResources().getDimensionPixelSize(R.dimen.hotspot_status_height);


        if (show) {
            fromY = wifiHotspotStatus.getY();
            toY = wifiHotspotStatus.getY() + height;
        } else {
            fromY = wifiHotspotStatus.getY() + height;
            toY = wifiHotspotStatus.getY();
        }


        TranslateAnimation animation = new TranslateAnimation(hotspotDetails.getX(), hotspotDetails.getX(), fromY, toY) {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Sets the view's real Y position on each frame instead of using the animation
                // matrix, so the details stay where the slide ends, at toY once the interpolated
                // time reaches 1.
                hotspotDetails.setY(fromY + (toY - fromY) * interpolatedTime);
            }

        };

        // One-second slide that eases in and out.
        animation.setDuration(1000);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        hotspotDetails.startAnimation(animation);

        if (!show) {
            // Hiding the status unchecks auto turn-off, which cancels any alarm through the switch
            // listener.
            autoTurnOffSwitch.setChecked(false);
        }

        // Posted both ways: the service shows or cancels the notification from the hotspot state.
        EventBus.getDefault().post(NotificationEnum.SHOW_HOTSPOT_NOTIFICATION);


    }


    /**
     * Schedules the hotspot turn-off broadcast at the given time.
     *
     * @param time wall-clock time in milliseconds
     */
    private void addAlertForTurnOff(long time) {

        AlarmManager alarmManager = (AlarmManager) getSystemService(
                Context.ALARM_SERVICE);
        Intent intent = new Intent(this, HotspotTurnOffReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                BROADCAST_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Uses RTC, which does not wake the device; FLAG_UPDATE_CURRENT with the shared request
        // code replaces any earlier alarm instead of adding another.
        alarmManager.set(AlarmManager.RTC, time, pendingIntent);


    }

    /**
     * Cancels the scheduled hotspot turn-off alarm.
     */
    private void cancelAlert() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(
                Context.ALARM_SERVICE);
        Intent intent = new Intent(this, HotspotTurnOffReceiver.class);
        // Rebuilds a PendingIntent with the same request code and target as addAlertForTurnOff, so
        // it matches the one held by the alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                BROADCAST_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        pendingIntent.cancel();
        alarmManager.cancel(pendingIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown ticks so the handler does not keep posting after the screen is gone;
        // the refresh loop is already stopped in onStop.
        timerHandler.removeMessages(TIMER_ID);
    }
}
