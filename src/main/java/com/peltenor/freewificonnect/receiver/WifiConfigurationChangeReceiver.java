/*
 * Turns Wi-Fi system broadcasts into calls on one WifiConfigurationChangeListener. One shared
 * instance is built through newInstance with the listener, and getInstance returns that same
 * object later. onReceive switches on the intent action, decodes the state extras where needed and
 * calls the matching listener method. These extras are the Wi-Fi state, supplicant state, network
 * info and BSSID. The private enum maps WifiManager's integer Wi-Fi states to names for comparison
 * and logging.
 */
package com.peltenor.freewificonnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.peltenor.freewificonnect.interfaces.WifiConfigurationChangeListener;

public class WifiConfigurationChangeReceiver extends BroadcastReceiver {

    /**
     * Raw action strings compared in onReceive, and those cases only run if the receiver is
     * registered for these actions.
     */
    public static final String LINK_CONFIGURATION_CHANGED_ACTION = "android.net.wifi.LINK_CONFIGURATION_CHANGED";
    public static final String CONFIGURED_NETWORKS_CHANGED_ACTION = "android.net.wifi.CONFIGURED_NETWORKS_CHANGE";

    /**
     * Holds the single instance shared by newInstance and getInstance.
     */
    private static WifiConfigurationChangeReceiver mReceiver = null;
    private WifiConfigurationChangeListener mListener = null;

    private WifiConfigurationChangeReceiver(WifiConfigurationChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Creates the instance on the first call only. Later calls return that instance and ignore
     * their listener, so the first listener passed stays in use.
     */
    public static WifiConfigurationChangeReceiver newInstance(WifiConfigurationChangeListener listener) {
        if (mReceiver == null) {
            mReceiver = new WifiConfigurationChangeReceiver(listener);
        }
        return mReceiver;
    }

    /**
     * Returns null until newInstance has been called at least once.
     */
    public static WifiConfigurationChangeReceiver getInstance() {
        return mReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        switch (action) {
            // Link configuration of the current network changed.
            case LINK_CONFIGURATION_CHANGED_ACTION:
                mListener.onLinkConfigurationChanged();
                break;

            //WIFI State Change.
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                // The extra falls back to WIFI_STATE_UNKNOWN when the intent does not carry it.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                WiFiStateEnum wiFiState = WiFiStateEnum.valueOf(wifiState);

                Log.i("WifiConfigurationChange", action + "===" + wiFiState.name());

                // Transitional states count as their end state: DISABLING is reported as disabled
                // and ENABLING as enabled, while UNKNOWN triggers neither callback.
                if (wiFiState == WiFiStateEnum.WIFI_STATE_DISABLED || wiFiState == WiFiStateEnum.WIFI_STATE_DISABLING) {
                    mListener.onWifiDisabled();
                } else if (wiFiState == WiFiStateEnum.WIFI_STATE_ENABLED || wiFiState == WiFiStateEnum.WIFI_STATE_ENABLING) {
                    mListener.onWifiEnabled();
                }

                break;

            // When Wifi NetWork Scan is completed
            case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                mListener.onScanResult();
                break;

            // Check if WIFI Configuration is added/updated to 'existing WIFI' List in System.
            case CONFIGURED_NETWORKS_CHANGED_ACTION:
                mListener.onConfiguredNetworkChange();
                break;

            case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                SupplicantState supl_state = ((SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
                // Converts the low-level supplicant state into the NetworkInfo detailed state that
                // the listener method takes.
                NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(supl_state);

                Log.i("WifiConfigurationChange", action + "===" + detailedState.name());

                mListener.onSupplicantStateChange(detailedState);
                break;

            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Log.i("WifiConfigurationChange", action + "=== IsConnected" + networkInfo.isConnected());
                Log.i("WifiConfigurationChange", action + "=== Detailed State" + networkInfo.getDetailedState().name());

                // Only DISCONNECTED and CONNECTED reach the listener, and intermediate states such
                // as CONNECTING are just logged.
                if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                    mListener.onDisconnected();
                } else if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    // The BSSID of the access point comes from a separate intent extra, not from
                    // networkInfo.
                    String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
                    mListener.onConnected(bssid);
                }
                break;

        }

    }

    /**
     * Mirrors WifiManager's integer Wi-Fi state constants so a state can be compared as an enum
     * and logged by name.
     */
    private enum WiFiStateEnum {
        WIFI_STATE_DISABLING, WIFI_STATE_DISABLED, WIFI_STATE_ENABLING, WIFI_STATE_ENABLED,
        WIFI_STATE_UNKNOWN;

        /**
         * Maps each of the five WifiManager constants to its enum value. Any other integer matches
         * no case and returns null.
         */
        static WiFiStateEnum valueOf(int wifiState) {
            WiFiStateEnum enumState = null;
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLING:
                    enumState = WIFI_STATE_DISABLING;
                    break;

                case WifiManager.WIFI_STATE_DISABLED:
                    enumState = WIFI_STATE_DISABLED;
                    break;

                case WifiManager.WIFI_STATE_ENABLING:
                    enumState = WIFI_STATE_ENABLING;
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    enumState = WIFI_STATE_ENABLED;
                    break;

                case WifiManager.WIFI_STATE_UNKNOWN:
                    enumState = WIFI_STATE_UNKNOWN;
                    break;
            }
            return enumState;
        }


    }

}
