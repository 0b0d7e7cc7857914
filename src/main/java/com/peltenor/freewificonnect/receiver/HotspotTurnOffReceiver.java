/*
 * Turns the portable hotspot off when this broadcast arrives and the hotspot is on. The hotspot
 * configuration is rebuilt from the name, password and security flag stored in BaseApplication and
 * passed to WifiApManager with a disable request. A successful call posts a cancel-notification
 * event on EventBus.
 */
package com.peltenor.freewificonnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.common.enums.NotificationEnum;
import com.peltenor.freewificonnect.helper.hotspotutils.WifiApManager;

import de.greenrobot.event.EventBus;

public class HotspotTurnOffReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WifiApManager wifiAp = new WifiApManager(context);

        if (wifiAp.isWifiApEnabled() == true) {
            WifiConfiguration wifiConfig;
            // The stored security flag picks a password-protected or an open configuration, and
            // only the name goes into the open one.
            if (BaseApplication.getHotspotSecurity() == true) {
                wifiConfig = WiFiUtils.getProtectedWifiConfiguration(BaseApplication.getHotspotName(), BaseApplication.getHotspotPassword());
            } else {
                wifiConfig = WiFiUtils.getOpenWifiConfiguration(BaseApplication.getHotspotName());
            }
            // The hotspot notification goes once the phone has accepted the turn-off.
            if (wifiAp.setWifiApEnabled(wifiConfig, false)) {
                EventBus.getDefault().post(NotificationEnum.CANCEL_NOTIFICATION);
            }
            // Runs whether or not the disable call succeeded, so the stored auto turn-off time is
            // reset to 0 in both cases.
            BaseApplication.setAutoTurnOffTime(0L);
        }
    }
}
