/*
 * Answers questions about the device's network from the active NetworkInfo, which activeInfo
 * fetches fresh on each call. Every public method treats a null context, a missing
 * ConnectivityManager or no active network as no network. getNetworkClass turns the active
 * connection into a coarse class: wifi is checked first, then the mobile subtype is sorted into
 * 2G, 3G or 4G-and-newer groups.
 */
package com.ixtavan.tata.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Reads the network state of a context's device.
 */
public class NetworkUtil {

    /**
     * A null return is the shared "no network" signal that every caller tests first.
     */
    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        // Available is weaker than connected: connectivity may be possible while the network is
        // still connecting.
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 0 none or unknown, 1 2G, 2 3G, 3 4G or newer, 10 wifi.
     */
    public static int getNetworkClass(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Wifi returns 10 before the subtype switch, whose cases are all mobile types.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 10;
        }
        // For example, an HSPA connection returns 2 and an LTE or NR connection returns 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 3;
            // Any subtype not listed, such as an unknown or newer one, falls to 0, the same value
            // as no connection.
            default:
                return 0;
        }
    }
}
