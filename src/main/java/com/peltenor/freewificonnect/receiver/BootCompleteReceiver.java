/*
 * On each broadcast it receives, starts WifiConnectService and then asks WiFiUtils to set up the
 * sleep-mode alerts, without reading the intent's action or extras.
 */
package com.peltenor.freewificonnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.service.WifiConnectService;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent wfc = new Intent(context, WifiConnectService.class);
        context.startService(wfc);
        WiFiUtils.setupAlertsForSleepMode(context);
    }
}
