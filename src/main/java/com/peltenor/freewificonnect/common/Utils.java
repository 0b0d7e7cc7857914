package com.peltenor.freewificonnect.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;

/**
 * Small helpers for security types, connectivity, addresses and resources.
 */
public class Utils {

    /**
     * Security of a network from its scan capabilities text, e.g. "[WPA2-PSK-CCMP][ESS]" gives
     * SECURITY_WPA2. WPA2 is tested before WPA, since "WPA2" also contains "WPA".
     */
    public static NetworkCapabilityEnum getSecurity(String capabilities) {
        // Order decides when several markers appear. WEP wins over any WPA marker, and EAP counts
        // only without a WPA marker, so "[WPA2-EAP-CCMP]" gives SECURITY_WPA2. A null text throws
        // NullPointerException.
        if (capabilities.contains("WEP")) {
            return NetworkCapabilityEnum.SECURITY_WEP;
        } else if (capabilities.contains("WPA2")) {
            return NetworkCapabilityEnum.SECURITY_WPA2;
        } else if (capabilities.contains("WPA")) {
            return NetworkCapabilityEnum.SECURITY_WPA;
        } else if (capabilities.contains("EAP")) {
            return NetworkCapabilityEnum.SECURITY_EAP;
        }
        return NetworkCapabilityEnum.SECURITY_NONE;
    }

    /**
     * True when there is an active, connected network of any kind.
     */
    public static boolean haveNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // With no active network the manager returns null, which yields false.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * WifiInfo gives the IPv4 address as a little-endian int: 192.168.1.5 is 0x0501A8C0.
     */
    public static byte[] intAddrToByteAddr(int intAddr) {
        // Byte 0 is the lowest octet, giving network order as InetAddress.getByAddress expects:
        // 0x0501A8C0 becomes {192, 168, 1, 5}, stored as the signed bytes {-64, -88, 1, 5}.
        return new byte[]{
                (byte) (intAddr & 0xff),
                (byte) ((intAddr >> 8) & 0xff),
                (byte) ((intAddr >> 16) & 0xff),
                (byte) ((intAddr >> 24) & 0xff)};
    }

    public static String getNameFromResId(int resId) {
        // An unknown id throws Resources.NotFoundException.
        return BaseApplication.getAppContext().getResources().getResourceEntryName(resId);
    }

    /**
     * The drawable with the given resource name, or null when there is none.
     */
    public static Drawable getDrawableByName(String name) {
        Context context = BaseApplication.getAppContext();
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // 0 is never a valid resource id; getIdentifier returns it when nothing matches.
        if (resId == 0) {
            return null;
        }
        return ContextCompat.getDrawable(context, resId);
    }
}
