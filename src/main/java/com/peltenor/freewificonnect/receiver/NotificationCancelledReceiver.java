/*
 * Reacts to the notification being dismissed. It records the current time as the last swipe time
 * in BaseApplication, starts WifiConnectService and sends a cancelled event to analytics.
 */
package com.peltenor.freewificonnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.service.WifiConnectService;
import com.peltenor.freewificonnect.constansts.AnalyticsConstants;

public class NotificationCancelledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseApplication.setCurrentTimeAsLastNotiSwipedTime();
        Intent wfc = new Intent(context, WifiConnectService.class);
        context.startService(wfc);

        // The event is described only by constants; nothing from the incoming intent is sent.
        AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.CATEGORY_NOTIFICATION, AnalyticsConstants.ACTION_NOTIFICATION, AnalyticsConstants.VALUE_CANCELLED);
    }
}
