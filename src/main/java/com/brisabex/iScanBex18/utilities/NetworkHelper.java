/*
 * Checks connectivity through Android system services: whether Wi-Fi is switched on and holds an
 * IP address, and whether any network is active. Both checks are static and return false when
 * their system service is missing.
 */
package com.brisabex.iScanBex18.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Network helper class
 */
public class NetworkHelper {

    /**
     * Check if Wi-Fi is available and active
     * @param context ActivityContext
     * @return Wi-Fi status
     */
    public static boolean isWiFiActive(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int wifiStateIPAddress = 0;
        if (wifiMgr != null) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // A missing WifiInfo counts as address 0, and 0 is treated as no Wi-Fi connection even
            // when Wi-Fi is enabled.
            wifiStateIPAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
            return wifiMgr.isWifiEnabled() && wifiStateIPAddress != 0;
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        }

        // Any active network counts as available.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

}
