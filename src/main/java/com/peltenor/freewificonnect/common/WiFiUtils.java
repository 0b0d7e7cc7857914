/*
 * Static helpers for Android Wi-Fi work: building WifiConfiguration objects and joining open
 * networks, switching the radio on or off, merging the network lists held in ApplicationCache,
 * running sleep mode, and reading local addresses, MACs and ARP entries. Sleep mode works through
 * times stored in BaseApplication. setupAlertsForSleepMode compares the clock with those times,
 * may switch Wi-Fi off or roll the times forward, and then calls addAlertsForSleepMode to schedule
 * two broadcasts. cancelAlertsForSleepMode rebuilds the same PendingIntents to remove them. The
 * class keeps no state of its own beyond the p2pInt constant, which several lookups use to pick
 * peer-to-peer interfaces.
 */
package com.peltenor.freewificonnect.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;
import com.peltenor.freewificonnect.dao.WifiModel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;
import com.peltenor.freewificonnect.constansts.WifiConstants;

public class WiFiUtils
{
    /**
     * Used as the regex ".*p2p.*", so it matches any interface or ARP device name containing
     * "p2p", for example p2p0 or p2p-wlan0-0.
     */
    private final static String p2pInt = "p2p";

    /**
     * Adds and joins the network only when its capability is SECURITY_NONE; for any other
     * capability nothing is added and 0 is returned. Otherwise it returns whatever id addNetwork
     * gave, which is -1 if the framework refused the network. The capability string must exactly
     * match an enum constant name, or valueOf throws.
     */
    public static int connectToNetwork(WifiManager wifiManager,
                                        WifiModel wiFiModel)
    {
        WifiConfiguration conf = new WifiConfiguration();
        // Android expects SSIDs wrapped in double quotes, so an SSID of Cafe becomes "Cafe" with
        // the quotes included.
        conf.SSID = String.format("\"%s\"",wiFiModel.getSSID());
        int nid = 0;

        if (NetworkCapabilityEnum.valueOf(wiFiModel.getCapability()) ==
                NetworkCapabilityEnum.SECURITY_NONE)
        {
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

            nid = wifiManager.addNetwork(conf);
            // Passing true makes the framework disable the other saved networks, so this one is
            // the candidate when reconnect() runs next.
            wifiManager.enableNetwork(nid, true);
            wifiManager.reconnect();
        }

        return nid;
    }

    /**
     * A null model gives false. The capability is checked first, so an unknown capability name
     * throws even when a password is set. A secured network counts only when its password is
     * non-null and non-empty; a password of spaces still counts.
     */
    public static boolean isWifiFreeOrPasswordKnown(WifiModel wifiModel)
    {
        boolean freeOrKnown = false;

        if(wifiModel != null)
        {
            if (NetworkCapabilityEnum.valueOf(wifiModel.getCapability()) ==
                    NetworkCapabilityEnum.SECURITY_NONE)
            {
                freeOrKnown = true;
            }
            else if (wifiModel.getPassword() != null &&
                     !wifiModel.getPassword().isEmpty())
            {
                freeOrKnown = true;
            }
        }

        return freeOrKnown;
    }

    /**
     * Null or empty input gives an empty string. A value already starting and ending with a quote
     * is returned unchanged, so quoting twice is harmless. Otherwise Home becomes "Home". A lone
     * quote character has the same first and last char and is returned as is.
     */
    private static String convertToQuotedString(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }

        final int lastPos = string.length() - 1;
        if (lastPos < 0 ||
                (string.charAt(0) == '"' && string.charAt(lastPos) == '"')) {
            return string;
        }

        return "\"" + string + "\"";
    }

    /**
     * A null context yields false instead of throwing.
     */
    public static boolean isWifiEnabled(Context context)
    {
        boolean enabled = false;

        if(context != null)
        {
            WifiManager wifiManager =
                (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            enabled = wifiManager.isWifiEnabled();
        }

        return enabled;
    }

    /**
     * Does nothing when the context is null.
     */
    public static void setWifiEnabled(Context context, boolean enabled)
    {
        if(context != null)
        {
            WifiManager wifiManager =
                (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(enabled);
        }
    }

    /**
     * Returns a map with exactly three keys (open, shared, protected). Each value is a new list
     * holding that category's scanned entries followed by its downloaded entries. A missing cache
     * entry counts as empty, so no value is ever null. An entry that is both scanned and
     * downloaded appears twice, because nothing is de-duplicated.
     */
    public static HashMap<String,List<WifiModel>> getTypeBasedList()
    {
        HashMap<String,List<WifiModel>> wifiTypeBasedList =
            new HashMap<String, List<WifiModel>>();

        // The cache returns plain objects; a non-list value under this key would raise
        // ClassCastException here.
        List<WifiModel> freeScannedWifiList = (List<WifiModel>) ApplicationCache.
                getInstance().get(ApplicationCache.KEY_FREE_SCANNED_WIFI);
        List<WifiModel> freeDownloadedWifiList = (List<WifiModel>) ApplicationCache.
                getInstance().get(ApplicationCache.KEY_FREE_DOWNLOADED_WIFI);
        List<WifiModel> freeAllWifiList = new ArrayList<>();

        if(freeScannedWifiList != null)
        {
            freeAllWifiList.addAll(freeScannedWifiList);
        }

        if(freeDownloadedWifiList != null)
        {
            freeAllWifiList.addAll(freeDownloadedWifiList);
        }

        // The "free" cache entries are stored under the open-Wi-Fi key.
        wifiTypeBasedList.put(WifiConstants.KEY_OPEN_WIFI,freeAllWifiList);

        List<WifiModel> sharedScannedWifiList = (List<WifiModel>) ApplicationCache.
                getInstance().get(ApplicationCache.KEY_SHARED_SCANNED_WIFI);
        List<WifiModel> sharedDownloadedWifiList = (List<WifiModel>) ApplicationCache.
                getInstance().get(ApplicationCache.KEY_SHARED_DOWNLOADED_WIFI);
        List<WifiModel> sharedAllWifiList = new ArrayList<>();

        if(sharedScannedWifiList != null)
        {
            sharedAllWifiList.addAll(sharedScannedWifiList);
        }

        if(sharedDownloadedWifiList != null)
        {
            sharedAllWifiList.addAll(sharedDownloadedWifiList);
        }

        wifiTypeBasedList.put(WifiConstants.KEY_SHARED_WIFI,sharedAllWifiList);

        List<WifiModel> securedScannedWifiList = (List<WifiModel>) ApplicationCache.
                getInstance().get(ApplicationCache.KEY_SECURED_SCANNED_WIFI);
        List<WifiModel> securedDownloadedWifiList = (List<WifiModel>) ApplicationCache.
                getInstance().get(ApplicationCache.KEY_SECURED_DOWNLOADED_WIFI);
        List<WifiModel> securedAllWifiList = new ArrayList<>();

        if(securedScannedWifiList != null)
        {
            securedAllWifiList.addAll(securedScannedWifiList);
        }

        if(securedDownloadedWifiList != null)
        {
            securedAllWifiList.addAll(securedDownloadedWifiList);
        }

        wifiTypeBasedList.put(WifiConstants.KEY_PROTECTED_WIFI,securedAllWifiList);

        return wifiTypeBasedList;
    }

    /**
     * Compares the given SSID with each saved SSID after removing every double-quote character, so
     * a stored "Cafe" matches Cafe. Every matching entry is removed, not just the first, and the
     * configuration is saved after each removal. A null context or a null or blank SSID makes the
     * call a no-op.
     */
    public static void removeNetwork(Context context, String ssid)
    {
        if(context != null && ssid != null && !ssid.trim().isEmpty())
        {
            WifiManager wifiManager =
                (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> configurationList = wifiManager.getConfiguredNetworks();

            if(configurationList != null)
            {
                for(WifiConfiguration configuration : configurationList)
                {
                    if(configuration.SSID != null &&
                       ssid.equals(configuration.SSID.replace("\"","")))
                    {
                        wifiManager.removeNetwork(configuration.networkId);

                        wifiManager.saveConfiguration();
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null or blank SSID. The SSID is stored exactly as passed, without the
     * quoting that connectToNetwork adds, so any quoting is up to the caller.
     */
    public static WifiConfiguration getOpenWifiConfiguration(String ssid)
    {
        WifiConfiguration wifiConfiguration  = null;

        if(ssid != null && !ssid.trim().isEmpty())
        {
            wifiConfiguration = new WifiConfiguration();
            wifiConfiguration.SSID = ssid;

            //auth
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        return wifiConfiguration;
    }

    /**
     * As with the open variant, null comes back for a null or blank SSID. Both SSID and password
     * are stored exactly as passed, and the network is marked for WPA pre-shared-key
     * authentication.
     */
    public static WifiConfiguration getProtectedWifiConfiguration(String ssid,
                                                                    String password)
    {
        WifiConfiguration wifiConfiguration  = null;

        if(ssid != null && !ssid.trim().isEmpty())
        {
            wifiConfiguration = new WifiConfiguration();
            wifiConfiguration.SSID = ssid;
            wifiConfiguration.preSharedKey= password;

            //auth
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }

        return wifiConfiguration;
    }

    /**
     * Uses reflection to read the static InetAddress field named cacheName, then that object's
     * "cache" field, then calls its snapshot() method to get a host-to-address map. A missing
     * field or method, or a blocked access, surfaces as the thrown exception.
     */
    public static void printDNSCache(String cacheName) throws Exception
    {
        Class<InetAddress> klass = InetAddress.class;
        Field acf = klass.getDeclaredField(cacheName);
        acf.setAccessible(true);
        Object addressCache = acf.get(null);

        Class cacheKlass = addressCache.getClass();
        Field cf = cacheKlass.getDeclaredField("cache");
        cf.setAccessible(true);
        Object cache = cf.get(addressCache);

        Class cacheMGKlass = cache.getClass();
        Method m = cacheMGKlass.getDeclaredMethod("snapshot");
        Map<String, InetAddress> cacheContent = (Map<String, InetAddress>) m.invoke(cache);

    }

    /**
     * Unlike isWifiEnabled, this method uses the context without a null check. A null NetworkInfo,
     * reported when there is no Wi-Fi network type, is treated as not connected.
     */
    public static boolean isWifiConnected(Context context)
    {
        ConnectivityManager connManager =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return mWifi != null && mWifi.isConnected();
    }

    /**
     * Uses the same six cache entries as getTypeBasedList, but returns one flat list in the order
     * free, shared, secured, with scanned before downloaded within each. Missing entries are
     * skipped and duplicates are kept.
     */
    public static List<WifiModel> getAllWifiList()
    {
        List<WifiModel> allWifiList = new ArrayList<>();

        List<WifiModel> freeScannedWifiList = (List<WifiModel>) ApplicationCache.
                getInstance().get(ApplicationCache.KEY_FREE_SCANNED_WIFI);
        List<WifiModel> freeDownloadedWifiList = (List<WifiModel>) ApplicationCache.
                getInstance().get(ApplicationCache.KEY_FREE_DOWNLOADED_WIFI);

        if(freeScannedWifiList != null)
        {
            allWifiList.addAll(freeScannedWifiList);
        }

        if(freeDownloadedWifiList != null)
        {
            allWifiList.addAll(freeDownloadedWifiList);
        }

        List<WifiModel> sharedScannedWifiList = (List<WifiModel>) ApplicationCache.
                getInstance().get(ApplicationCache.KEY_SHARED_SCANNED_WIFI);
        List<WifiModel> sharedDownloadedWifiList = (List<WifiModel>) ApplicationCache.
                getInstance().get(ApplicationCache.KEY_SHARED_DOWNLOADED_WIFI);

        if(sharedScannedWifiList != null)
        {
            allWifiList.addAll(sharedScannedWifiList);
        }

        if(sharedDownloadedWifiList != null)
        {
            allWifiList.addAll(sharedDownloadedWifiList);
        }

        List<WifiModel> securedScannedWifiList = (List<WifiModel>) ApplicationCache.
                getInstance().get(ApplicationCache.KEY_SECURED_SCANNED_WIFI);
        List<WifiModel> securedDownloadedWifiList = (List<WifiModel>) ApplicationCache.
                getInstance().get(ApplicationCache.KEY_SECURED_DOWNLOADED_WIFI);

        if(securedScannedWifiList != null)
        {
            allWifiList.addAll(securedScannedWifiList);
        }

        if(securedDownloadedWifiList != null)
        {
            allWifiList.addAll(securedDownloadedWifiList);
        }

        return allWifiList;
    }

    /**
     * Schedules two one-shot RTC_WAKEUP broadcasts at the stored sleep-on and sleep-off times. The
     * same action and request code with FLAG_UPDATE_CURRENT yields the same PendingIntent, so
     * calling this again replaces the earlier alarms instead of adding more. A time already in the
     * past is delivered right away by AlarmManager.
     */
    public static void addAlertsForSleepMode(Context context)
    {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent sleepOnIntent =
                new Intent(WifiConstants.SLEEP_ON_BROADCAST);
        // The two request codes together with the action strings identify these two alarms.
        // cancelAlertsForSleepMode rebuilds the same PendingIntents to cancel them, so both places
        // have to keep the same values.
        PendingIntent pendingIntent =
            PendingIntent.getBroadcast(context,
                                        WifiConstants.SLEEP_ON_BROADCAST_ID,
                        sleepOnIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                        BaseApplication.getSleepOnTime(),
                        pendingIntent);

        Intent sleepOffIntent =
                new Intent(WifiConstants.SLEEP_OFF_BROADCAST);
        pendingIntent =
                PendingIntent.getBroadcast(context,
                        WifiConstants.SLEEP_OFF_BROADCAST_ID,
                        sleepOffIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                         BaseApplication.getSleepOffTime(),
                         pendingIntent);
    }

    /**
     * getBroadcast with FLAG_UPDATE_CURRENT creates the PendingIntent if none exists, so this
     * works even if no alarm was ever set. Both the PendingIntent and any alarm holding it are
     * cancelled.
     */
    public static void cancelAlertsForSleepMode(Context context)
    {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent sleepOnIntent =
                new Intent(WifiConstants.SLEEP_ON_BROADCAST);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context,
                        WifiConstants.SLEEP_ON_BROADCAST_ID,
                        sleepOnIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        pendingIntent.cancel();
        alarmManager.cancel(pendingIntent);

        Intent sleepOffIntent =
                new Intent(WifiConstants.SLEEP_OFF_BROADCAST);
        pendingIntent =
                PendingIntent.getBroadcast(context,
                        WifiConstants.SLEEP_OFF_BROADCAST_ID,
                        sleepOffIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        pendingIntent.cancel();
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Does nothing unless sleep mode is enabled. It then picks one of three cases by the current
     * time: before sleep-on it only schedules alarms; between on and off it switches Wi-Fi off,
     * marks sleep mode active and schedules; at or after off it clears the active flag, moves both
     * times forward and schedules. For example, with on at 22:00 and off at 06:00 the next day, a
     * call at 23:00 turns Wi-Fi off at once.
     */
    public static void setupAlertsForSleepMode(Context context)
    {
        if(BaseApplication.isSleepModeEnabled())
        {
            if(System.currentTimeMillis() < BaseApplication.getSleepOnTime())
            {
                //Add alerts for sleep mode
                addAlertsForSleepMode(context);
            }
            else if(System.currentTimeMillis() >= BaseApplication.getSleepOnTime() &&
                    System.currentTimeMillis() < BaseApplication.getSleepOffTime())
            {
                //Turn off wifi
                if( WiFiUtils.isWifiEnabled(context) )
                {
                    // Wi-Fi is only switched off here when it is on, so calling this repeatedly
                    // during the sleep window is harmless.
                    WiFiUtils.setWifiEnabled(context,false);
                }

                BaseApplication.setSleepModeActivated(true);

                //Add alerts for sleep mode
                addAlertsForSleepMode(context);
            }
            else if( System.currentTimeMillis() >= BaseApplication.getSleepOffTime() )
            {
                //Update sleep on time
                BaseApplication.setSleepModeActivated(false);

                // The new sleep-on time takes today's date with the old on time's hour and minute,
                // in the default time zone, and seconds set to zero. If that moment has already
                // passed, it moves to tomorrow. Example: old on was yesterday at 22:00 and it is
                // now 07:30, so the new on time is today at 22:00.
                Date onTime = new Date(BaseApplication.getSleepOnTime());
                Date nowDate = new Date();

                nowDate.setHours(onTime.getHours());
                nowDate.setMinutes(onTime.getMinutes());
                nowDate.setSeconds(0);

                if(System.currentTimeMillis() > nowDate.getTime())
                {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(nowDate.getTime());
                    cal.add(Calendar.DATE, 1);
                    nowDate = cal.getTime();
                }

                BaseApplication.setSleepOnTime(nowDate.getTime());

                //Update sleep off time
                Date offTime = new Date(BaseApplication.getSleepOffTime());
                // The off time starts from the new on day, not from today. With the 06:00 hour and
                // minute it would be today at 06:00, which is before 22:00, so a day is added and
                // it becomes tomorrow at 06:00. This keeps the off time at or after the on time
                // and less than a day later.
                nowDate = new Date(nowDate.getTime());

                nowDate.setHours(offTime.getHours());
                nowDate.setMinutes(offTime.getMinutes());
                nowDate.setSeconds(0);

                if(BaseApplication.getSleepOnTime() > nowDate.getTime())
                {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(nowDate.getTime());
                    cal.add(Calendar.DATE, 1);
                    nowDate = cal.getTime();
                }

                BaseApplication.setSleepOffTime(nowDate.getTime());

                //Setup alarms
                WiFiUtils.addAlertsForSleepMode(context);
            }
        }
    }

    /**
     * Walks the interfaces in enumeration order and returns the first non-loopback address whose
     * text form is IPv4. An empty string means none was found or the interfaces could not be
     * listed. ipv4 is assigned inside the condition, so the string that was tested is the one
     * returned.
     */
    public static String getLocalIpv4Address()
    {
        String ipv4 = "";

        try
        {
            List<NetworkInterface> networkInterfaces =
                    Collections.list(NetworkInterface.getNetworkInterfaces());
            if(networkInterfaces.size() > 0)
            {
                for (NetworkInterface netInterface : networkInterfaces)
                {
                    List<InetAddress> inetAddressList
                            = Collections.list(netInterface.getInetAddresses());
                    if(inetAddressList.size() > 0)
                    {
                        for (InetAddress inetAddress : inetAddressList)
                        {
                            if (!inetAddress.isLoopbackAddress())
                            {
                                if(InetAddressUtils.isIPv4Address((ipv4 =
                                                                inetAddress.getHostAddress())))
                                {
                                    return ipv4;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (SocketException ex)
        {
        }

        return "";
    }

    /**
     * Finds the interface named wlan0, ignoring case, and formats its hardware address as
     * colon-separated uppercase hex. %02X on a Byte adds 256 to negative values, so bytes {0x0A,
     * -1} give "0A:FF". A missing interface, a null address or any exception gives an empty
     * string.
     */
    public static String getMyDeviceMacAddress()
    {
        String mac = "";

        try
        {
            final String wlanIface = "wlan0";
            List<NetworkInterface> networkInterfaces =
                    Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface netInterface : networkInterfaces)
            {
                if (netInterface.getName().equalsIgnoreCase(wlanIface))
                {
                    byte[] macBytes = netInterface.getHardwareAddress();
                    if (macBytes == null)
                    {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes)
                    {
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0)
                    {
                        // Removes the trailing colon from the last byte; an empty address array
                        // leaves the builder empty and skips this step.
                        res1.deleteCharAt(res1.length() - 1);
                    }

                    mac = res1.toString();

                    break;
                }
            }
        }
        catch (Exception ex)
        {
        }

        return mac;
    }

    /**
     * Same formatting as getMyDeviceMacAddress, but it takes the first interface whose name
     * contains p2p instead of wlan0.
     */
    public static String getMyDeviceP2PMacAddress()
    {
        String mac = "";

        try
        {
            List<NetworkInterface> networkInterfaces =
                    Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface netInterface : networkInterfaces)
            {
                if (netInterface.getName().matches(".*" + p2pInt + ".*"))
                {
                    byte[] macBytes = netInterface.getHardwareAddress();
                    if (macBytes == null)
                    {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes)
                    {
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0)
                    {
                        res1.deleteCharAt(res1.length() - 1);
                    }

                    mac = res1.toString();

                    break;
                }
            }
        }
        catch (Exception ex)
        {
        }

        return mac;
    }

    /**
     * Reads the kernel ARP table one line at a time, splitting on runs of spaces into IP address,
     * HW type, flags, HW address, mask and device. For rows whose device contains p2p, it returns
     * the IP of the first row whose MAC fully matches the argument. The argument is treated as a
     * regular expression, so it must match the whole MAC text. Returns null when no row matches or
     * reading fails.
     */
    public static String getIPFromMac(String MAC)
    {
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null)
            {
                String[] splitted = line.split(" +");
                if (splitted != null && splitted.length >= 4 &&
                   splitted[5].matches(".*" + p2pInt + ".*"))
                {
                    String mac = splitted[3];
                    if (mac.matches(MAC))
                    {
                       return splitted[0];
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // The reader is closed whether the loop returned a match, ended normally or hit an
            // exception.
            try
            {
                if (br != null)
                {
                    br.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns the first IPv4 address, in dotted form, found on any interface whose name contains
     * p2p, or null when none exists. The NullPointerException catch also covers a null interface
     * enumeration; both failures are logged and give null.
     */
    public static String getLocalIPAddress()
    {
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                                enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if(intf.getName().matches(".*" + p2pInt + ".*"))
                    {
                        if (inetAddress instanceof Inet4Address)
                        {
                            return getDottedDecimalIP(inetAddress.getAddress());
                        }
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            Log.e("getLocalIPAddress", "getLocalIPAddress()", ex);
        }
        catch (NullPointerException ex)
        {
            Log.e("getLocalIPAddress", "getLocalIPAddress()", ex);
        }
        return null;
    }

    private static String getDottedDecimalIP(byte[] ipAddr)
    {
        String ipAddrStr = "";
        for (int i=0; i<ipAddr.length; i++)
        {
            if (i > 0)
            {
                ipAddrStr += ".";
            }
            ipAddrStr += ipAddr[i]&0xFF;
        }
        return ipAddrStr;
    }

    /**
     * Returns null for a null stream. Otherwise it reads the whole stream with the platform
     * default charset and joins the lines without any separator, so "a\nb" becomes "ab". The
     * reader, and with it the stream, is closed even when reading throws; the IOException is
     * passed on to the caller.
     */
    public static String getResponseFromStream(InputStream responseStream)
        throws IOException
    {
        String response = null;

        if(responseStream != null)
        {
            BufferedReader br = new BufferedReader(new InputStreamReader(responseStream));
            String inputLine;
            StringBuilder responseBuilder;

            responseBuilder = new StringBuilder();
            try
            {
                while ((inputLine = br.readLine()) != null)
                {
                    responseBuilder.append(inputLine);
                }
            }
            finally
            {
                br.close();
            }

            response = responseBuilder.toString();
        }

        return response;
    }
}
