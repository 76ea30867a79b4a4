/*
 * Builds a map of channel, version and device details once, and resolves every React Native call
 * with that same map. Channel values come from the bundled channel.json asset when it can be read;
 * otherwise the defaults below stay. The map is built lazily on the first read of parameter.
 * Inside that block, loadChannelInfo runs before channelBrand and channelCode are read, so the
 * asset values reach the map.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ContentResolver
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.ixtavan.ei.common.config.AppConfig
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.toWritableMap
import org.json.JSONObject

/**
 * 获取App的信息
 */
object AppParameterAction : TaTaMethodAction {

    private const val appVersion = "5.4.0"
    private const val buildVersion = 540

    /**
     * These are the fallbacks. If channelBrand is read but channelCode is missing, only
     * channelBrand changes, and any error is swallowed.
     */
    var channelBrand = "yjtata"
    var channelCode = "yjtata"

    private fun loadChannelInfo() {
        try {
            val json = AppConfig.application.assets.open("channel.json")
            // The buffer is sized from available() and filled with a single read. Kotlin's
            // String(bytes) then decodes it as UTF-8.
            val buffer = ByteArray(json.available())
            json.read(buffer)
            json.close()

            val data = JSONObject(String(buffer))
            channelBrand = data.getString("channelBrand")
            channelCode = data.getString("channelCode")
        } catch (_: Exception) {
        }
    }

    //品牌
    private val brandMap = mapOf(
        "华为" to "HUAWEI",
        "小米" to "Xiaomi",
        "三星" to "Samsung",
        "硕王" to "ShuoWang"
    )

    //是否是鸿蒙系统
    private fun isHarmonyOS(): Boolean {
        // When the property is absent, the empty default matches neither substring, so os reports
        // Android.
        val platformVersion: String = getSystemProperty("hw_sc.build.platform.version", "")
        return platformVersion.contains("Harmony") || platformVersion.contains("HongMeng")
    }

    private fun getSystemProperty(key: String, defaultValue: String): String {
        var value = defaultValue
        try {
            // SystemProperties is a hidden class, so it is reached by reflection. Any failure logs
            // the error and returns defaultValue.
            @SuppressLint("PrivateApi") val systemProperties = Class.forName("android.os.SystemProperties")
            val getProperty = systemProperties.getMethod("get", String::class.java, String::class.java)
            value = getProperty.invoke(systemProperties, key, defaultValue) as String
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        // Every call returns the same cached map. Only the first access pays for the asset read
        // and the property lookups.
        promise.resolve(parameter.toWritableMap())
    }

    /**
     * 获取设备名称 按以下顺序
     * 1.用户设置的名称
     * 2.蓝牙设备名称
     * 3.设备Model
     */
    private fun getPreferredDeviceName(contentResolver: ContentResolver): String {
        // Check if the Bluetooth name has been changed by Android 12+
        if (Build.VERSION_CODES.S <= Build.VERSION.SDK_INT) {
            // The return inside this inline lambda exits getPreferredDeviceName itself, so a found
            // name skips the later steps.
            runCatching {
                val userSetName: String? = Settings.Secure.getString(contentResolver, "bluetooth_name")
                if (!userSetName.isNullOrEmpty()) return userSetName
            }
        }

        runCatching {
            val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
            // On Android 12+, reading the adapter name requires the BLUETOOTH_CONNECT permission.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(AppConfig.application, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                val adapterName: String? = bluetoothAdapter?.name
                if (!adapterName.isNullOrEmpty()) return adapterName
            }
        }

        return Build.MODEL
    }

    //品牌名称转化
    private fun convertBrandName(brand: String): String = brandMap[brand] ?: brand

    /**
     * Because this is lazy, values such as the device name are fixed at first access and never
     * refreshed, even after a permission grant.
     */
    val parameter: Map<String, Any> by lazy {
        loadChannelInfo()
        mapOf(
            //基础参数
            "channelBrand" to channelBrand,
            "channelCode" to channelCode,
            //App 版本号
            "appVersion" to appVersion,
            //内部版本号
            "buildVersion" to buildVersion,
            //系统版本号
            "osVersion" to Build.VERSION.RELEASE,
            //操作系统
            "os" to if (isHarmonyOS()) "HarmonyOS" else "Android",
            //设备型号
            "model" to Build.MODEL,
            //设备名称
            "name" to getPreferredDeviceName(AppConfig.application.contentResolver),
            //手机厂商
            "brand" to convertBrandName(Build.BRAND)
        )
    }
}
