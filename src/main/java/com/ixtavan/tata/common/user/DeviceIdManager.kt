/*
 * Supplies a device id, read lazily from the system's Android id setting. When that id is missing
 * or the lookup fails, it uses a random UUID that is kept only in this singleton's memory. The
 * safe id is a fixed constant string, set the first time it is requested.
 */
package com.ixtavan.tata.common.user

import android.provider.Settings
import android.util.Log
import com.ixtavan.tata.library.config.AppConfig
import java.util.UUID

class DeviceIdManager {

    private var did: String = ""

    private var safeDid: String = ""



    val deviceId: String get() {
        checkDid()
        Log.v("DeviceIdManager", "getDeviceId: %s".format(did))
        return did
    }

    fun getSafeDeviceId(): String {
        if (safeDid.isEmpty()){
            safeDid = "00000000-0000-0000-0000-000000000000"
        }
        Log.v("DeviceIdManager", "getSafeDeviceId: %s".format(safeDid))
        return safeDid
    }

    @Synchronized
    private fun checkDid() {
        if (did.isEmpty()) {
            did = getSystemAndroidId() ?: ""
            if (did.isEmpty()) {
                did = UUID.randomUUID().toString()
            }
        }
    }

    private fun getSystemAndroidId(): String? {
        // Any exception from the settings lookup becomes null, which checkDid treats the same as
        // an empty id.
        return try {
            Settings.System.getString(AppConfig.getApplication().contentResolver, Settings.Secure.ANDROID_ID)
        } catch ( e: Exception){
            null
        }
    }

    companion object {
        @get:JvmName("instance")
        val instance: DeviceIdManager by lazy { DeviceIdManager() }

        fun getInstance(): DeviceIdManager {
            return instance
        }
    }

}
