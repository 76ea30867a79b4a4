/*
 * Reports connectivity state, a coarse network generation, the operator name and a local IP
 * address, and can switch mobile data through reflection. Most queries read the active NetworkInfo
 * from ConnectivityManager. getNetworkType turns that NetworkInfo's type and subtype into one of
 * the integer codes declared at the top, and getNetworkTypeName maps the code to a label.
 * getIPAddress works on its own by walking the device's network interfaces.
 */
package com.ixtavan.ei.common.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.provider.Settings
import android.telephony.TelephonyManager
import com.ixtavan.ei.common.config.AppConfig
import java.net.NetworkInterface
import java.net.SocketException

object NetWorkUtil {
    /**
     * Codes returned by getNetworkType. NETWORK_NO is the only negative one, meaning no available
     * active network, and NETWORK_UNKNOWN covers networks that cannot be sorted.
     */
    val NETWORK_WIFI = 1 //wifi网络

    val NETWORK_5G = 5 //5g网络

    val NETWORK_4G = 4 //4g网络

    val NETWORK_3G = 3 //3g网络

    val NETWORK_2G = 2 //2g网络

    val NETWORK_UNKNOWN = 0 //未知网络

    val NETWORK_NO = -1 //没有网络

    /**
     * Subtype values compared in getNetworkType alongside TelephonyManager constants, placing GSM
     * in the 2G group, TD_SCDMA in the 3G group and IWLAN in the 4G group.
     */
    private val NETWORK_TYPE_GSM = 16

    private val NETWORK_TYPE_TD_SCDMA = 17

    private val NETWORK_TYPE_IWLAN = 18

    fun openWirelessSettings(context: Context) {
        context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
    }

    /**
     * Returns null when no network is active; each caller of this helper checks for that before
     * reading fields.
     */
    private fun getActiveNetworkInfo(context: Context): NetworkInfo? {
        return (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
    }

    /**
     * Uses the application context, so callers need no Context of their own.
     */
    fun isConnected() = isConnected(AppConfig.getApplication())

    /**
     * 网络是否连接
     */
    fun isConnected(context: Context): Boolean {
        val info = getActiveNetworkInfo(context)
        return if (info != null) {
            info.isConnected
        } else {
            false
        }
    }

    /**
     * 是否可以用数据网络
     */
    fun setNetworkEnabled(context: Context, enabled: Boolean) {
        // Looks up setDataEnabled on the TelephonyManager's runtime class and calls it by
        // reflection. If the lookup or the call throws, the exception is printed and nothing is
        // returned to the caller.
        try {
            val telephonyService: TelephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val setDataEnabled = telephonyService.javaClass.getDeclaredMethod("setDataEnabled", java.lang.Boolean.TYPE)
            if (null != setDataEnabled) {
                setDataEnabled.invoke(telephonyService, enabled)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 判断是否4G网络
     */
    fun is4G(context: Context): Boolean {
        val info = getActiveNetworkInfo(context)
        // True only when the active network is available and its subtype is LTE; the network type
        // itself is not checked.
        return if (info != null &&
            info.isAvailable &&
            info.subtype == TelephonyManager.NETWORK_TYPE_LTE
        ) {
            true
        } else {
            false
        }
    }


    fun getWifiEnabled(context: Context): Boolean {
        return (context.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled
    }

    fun setWifiEnabled(context: Context, enabled: Boolean) {
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (enabled) {
            if (false == wifi.isWifiEnabled) {
            }
        } else {
            if (true == wifi.isWifiEnabled) {
            }
        }
    }

    fun isWifiConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only the type of the active network is compared; its connection state is not consulted
        // here.
        if (connectivityManager.activeNetworkInfo != null) {
            return connectivityManager.activeNetworkInfo!!.type ==
                    ConnectivityManager.TYPE_WIFI
        }
        return false
    }

    fun getNetworkProviderrName(context: Context): String? {
        val telmanager = context.getSystemService(Context.TELEPHONY_SERVICE) as android.telephony.TelephonyManager
        return telmanager.networkOperatorName
    }


    /**
     * Starts at NETWORK_NO and changes only when an active network is available. Wi-Fi gives
     * NETWORK_WIFI, a mobile network is sorted by subtype, and any other type gives
     * NETWORK_UNKNOWN. For example, a mobile network with subtype NETWORK_TYPE_HSPA yields
     * NETWORK_3G.
     */
    fun getNetworkType(context: Context): Int { // 判断wap/net连接情况及种类
        var netType = NETWORK_NO

        val info = getActiveNetworkInfo(context)
        if (info != null && info.isAvailable) {
            if (info.type == ConnectivityManager.TYPE_WIFI) {
                netType = NETWORK_WIFI
            } else if (info.type == ConnectivityManager.TYPE_MOBILE) {
                val subType = info.subtype
                if (subType == NETWORK_TYPE_GSM || subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_EDGE || subType == TelephonyManager.NETWORK_TYPE_1xRTT || subType == TelephonyManager.NETWORK_TYPE_IDEN) {
                    netType = NETWORK_2G
                } else if (subType == NETWORK_TYPE_TD_SCDMA || subType == TelephonyManager.NETWORK_TYPE_EVDO_A || subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_EVDO_0 || subType == TelephonyManager.NETWORK_TYPE_HSDPA || subType == TelephonyManager.NETWORK_TYPE_HSUPA || subType == TelephonyManager.NETWORK_TYPE_HSPA || subType == TelephonyManager.NETWORK_TYPE_EVDO_B || subType == TelephonyManager.NETWORK_TYPE_EHRPD || subType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                    netType = NETWORK_3G
                } else if (subType == NETWORK_TYPE_IWLAN || subType == TelephonyManager.NETWORK_TYPE_LTE) {
                    netType = NETWORK_4G
                } else {
                    // A mobile subtype not listed above falls back to its subtype name, compared
                    // ignoring case; a name of wcdma gives NETWORK_3G, and any other name gives
                    // NETWORK_UNKNOWN.
                    val subTypeName = info.subtypeName
                    netType = if (subTypeName.equals("TD-SCDMA", ignoreCase = true) ||
                        subTypeName.equals("WCDMA", ignoreCase = true) ||
                        subTypeName.equals("CDMA2000", ignoreCase = true)
                    ) {
                        NETWORK_3G
                    } else {
                        NETWORK_UNKNOWN
                    }
                }
            } else {
                netType = NETWORK_UNKNOWN
            }
        }
        return netType
    }

    fun getNetworkTypeName(context: Context): String {
        val networkType = getNetworkType(context)
        // NETWORK_UNKNOWN and any code not listed here share the final branch.
        return if (networkType == NETWORK_WIFI) {
            "NETWORK_WIFI"
        } else if (networkType == NETWORK_4G) {
            "NETWORK_4G"
        } else if (networkType == NETWORK_3G) {
            "NETWORK_3G"
        } else if (networkType == NETWORK_2G) {
            "NETWORK_2G"
        } else if (networkType == NETWORK_NO) {
            "NETWORK_NO"
        } else {
            "NETWORK_UNKNOWN"
        }
    }

    /**
     * 获取本地IP地址
     */
    fun getIPAddress(useIPv4: Boolean): String? {
        // Walks the interfaces that are up, in enumeration order, and returns the first
        // non-loopback address of the requested family. It returns null when nothing matches or
        // when the enumeration throws SocketException.
        try {
            val en = NetworkInterface.getNetworkInterfaces()

            while (en.hasMoreElements()) {
                val intf = en.nextElement()

                if (!intf.isUp) {
                    continue
                }

                val enumIpAddr = intf.inetAddresses
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress = enumIpAddr.nextElement()

                    if (inetAddress.isLoopbackAddress) {
                        continue
                    }

                    val ipAddress = inetAddress.hostAddress!!

                    val isIPv4 = ipAddress.indexOf(':') < 0

                    if (useIPv4) {
                        if (isIPv4) {
                            return ipAddress
                        }
                    } else {
                        if (!isIPv4) {
                            // The scope suffix from % onward is dropped and the rest is
                            // upper-cased, so fe80::1a%wlan0 becomes FE80::1A.
                            val index = ipAddress.indexOf('%')
                            return if (index < 0) {
                                ipAddress.uppercase()
                            } else {
                                ipAddress.substring(0, index).uppercase()
                            }
                        }
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        return null
    }
}
