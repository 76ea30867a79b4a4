/*
 * Wraps a Baidu LocationClient that reports GCJ-02 fixes, keeps the latest fix and turns it into a
 * WGS-84 "longitude,latitude" string when asked. Construction applies the options. start registers
 * this object as the listener and starts the client, and stop undoes both. onReceiveLocation
 * writes currentLocation and getLocation reads it, so getLocation returns "0,0" until a fix passes
 * its checks.
 */
package com.ixtavan.tata.message.vision.location

import android.app.Application
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.ixtavan.tata.common.location.BaiduLocationProvider
import com.ixtavan.tata.common.location.CoordinateTransformUtil
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog

class BaiduLocationClient(application: Application) : BDAbstractLocationListener(), ILocationClient {

    private val TAG = "BaiduLocationClient"
    private val locationClient = LocationClient(application)
    /**
     * Returned by getLocation whenever the stored fix fails either check.
     */
    private val defaultLocation = "0,0"

    /**
     * Null until the first callback; a null callback can reset it.
     */
    private var currentLocation: BDLocation? = null

    init {
        initLocationClient()
    }

    private fun initLocationClient() {
        val option = LocationClientOption().apply {
            Blog.d(TAG, "initLocationClient: ${locationClient.accessKey}, ${locationClient.version}")
            setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
            // Fixes come in GCJ-02, which is why getLocation converts them to WGS-84.
            setCoorType("gcj02")
            scanSpan = 3000
            setIsNeedAddress(false)
            setIsNeedLocationDescribe(false)
            setNeedDeviceDirect(false)
            isLocationNotify = true
            setIgnoreKillProcess(true)
            setIsNeedLocationDescribe(false)
            setIsNeedLocationPoiList(false)
            SetIgnoreCacheException(false)
            setOpenGps(true)
            isNeedAltitude = false
            setOpenAutoNotifyMode(5000, 2, 1)
        }

        locationClient.locOption = option
    }

    override fun start() {
        Blog.d(TAG, "start: ")
        // The listener is registered before start, so the first fix reaches onReceiveLocation.
        locationClient.registerLocationListener(this)
        locationClient.start()
    }

    override fun stop() {
        Blog.d(TAG, "stop: ")
        locationClient.unRegisterLocationListener(this)
        locationClient.stop()
    }

    private fun isValidGPS(bdLocation: BDLocation?): Boolean {
        // Rejects a null fix, and any fix where either coordinate equals Double.MIN_VALUE.
        return bdLocation != null && bdLocation.longitude != Double.MIN_VALUE && bdLocation.latitude != Double.MIN_VALUE
    }

    /**
     * Called by the SDK for each fix while this listener is registered.
     */
    override fun onReceiveLocation(bdLocation: BDLocation?) {
        // Stored when longitude or latitude differs from the last fix, so a move along one axis
        // alone is kept. A null callback replaces a non-null stored fix.
        if (bdLocation?.longitude != currentLocation?.longitude || bdLocation?.latitude != currentLocation?.latitude) {
            Blog.d(TAG, "onReceiveLocation: $bdLocation id=${bdLocation?.locationID}")

            currentLocation = bdLocation
        }

        if (AppConfig.versionInfo.apkType == "dev") {
        }

    }

    override fun getLocation(): String {
        // Read once into a local, so both checks and the conversion use the same fix even if a
        // callback replaces currentLocation.
        val location = currentLocation
        if (BaiduLocationProvider.checkResult(location) && isValidGPS(location)) {
            var wgsLat = 0.0
            var wgsLng = 0.0
            // When locType is 167, both coordinates stay 0.0 and the result is "0.0,0.0", which
            // differs from the default "0,0".
            if (location != null && location.locType != 167) {
                // Takes longitude first and returns the pair in longitude, latitude order, as the
                // indexing below relies on.
                val center = CoordinateTransformUtil.gcj02towgs84(location.longitude, location.latitude)
                wgsLng = center[0]
                wgsLat = center[1]
            }

            // Longitude comes first: wgsLng 12.5 and wgsLat 3.25 give "12.5,3.25".
            val result = wgsLng.toString() + "," + wgsLat.toString()
            Blog.d(TAG, "onResult wgs84= $result")
            return result
        }

        return defaultLocation
    }

}
