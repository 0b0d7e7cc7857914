/*
 * Switches Wi-Fi on or off by sleep schedule and battery level, depending on the broadcast's
 * action. Sleep-on and battery-low turn Wi-Fi off. Sleep-off turns it back on, moves both stored
 * sleep times a day ahead and re-adds the alerts. Battery-okay restores Wi-Fi only when
 * low-battery handling disabled it and sleep mode is not active. The two BaseApplication flags
 * keep the battery case from waking Wi-Fi during sleep.
 */
package com.peltenor.freewificonnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.WiFiUtils;

import java.util.Calendar;
import com.peltenor.freewificonnect.constansts.WifiConstants;

public class SmartWifiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        switch (action) {
            case WifiConstants.SLEEP_ON_BROADCAST:
                if (WiFiUtils.isWifiEnabled(context)) {
                    WiFiUtils.setWifiEnabled(context, false);
                }
                // The flag is set even when Wi-Fi was already off, so ACTION_BATTERY_OKAY still
                // stays away from Wi-Fi for the whole sleep period.
                BaseApplication.setSleepModeActivated(true);
                break;

            case WifiConstants.SLEEP_OFF_BROADCAST:
                if (!WiFiUtils.isWifiEnabled(context)) {
                    WiFiUtils.setWifiEnabled(context, true);
                }
                BaseApplication.setSleepModeActivated(false);

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(BaseApplication.getSleepOnTime());

                // Moves the stored start forward by one calendar day, e.g. 23:00 on 31 Jan becomes
                // 23:00 on 1 Feb, since Calendar rolls over the month.
                cal.add(Calendar.DAY_OF_MONTH, 1);
                BaseApplication.setSleepOnTime(cal.getTimeInMillis());

                cal.setTimeInMillis(BaseApplication.getSleepOffTime());
                cal.add(Calendar.DAY_OF_MONTH, 1);
                BaseApplication.setSleepOffTime(cal.getTimeInMillis());
                // Called only after both stored times point to the next day, so the alerts are
                // added with the new times.
                WiFiUtils.addAlertsForSleepMode(context);
                break;

            case Intent.ACTION_BATTERY_LOW:
                if (BaseApplication.isLowBatteryModeEnabled() && WiFiUtils.isWifiEnabled(context)) {
                    WiFiUtils.setWifiEnabled(context, false);
                    // Records that this receiver turned Wi-Fi off, which is the only case where
                    // ACTION_BATTERY_OKAY turns it back on.
                    BaseApplication.setWifiDisabledSmartly(true);
                }
                break;

            case Intent.ACTION_BATTERY_OKAY:
                if (BaseApplication.isWifiDisabledSmartly() && !BaseApplication.isSleepModeActivated()) {
                    BaseApplication.setWifiDisabledSmartly(false);
                    if (!WiFiUtils.isWifiEnabled(context)) {
                        WiFiUtils.setWifiEnabled(context, true);
                    }
                }
                break;
        }
    }
}
