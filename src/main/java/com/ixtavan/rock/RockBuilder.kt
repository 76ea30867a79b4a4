/*
 * Fluent settings holder: each setter stores its value and returns the same builder for chaining,
 * and the stored values stay internal so only this module reads them.
 */
package com.ixtavan.rock

import com.ixtavan.rock.provider.LatLng

/**
 * What RockClient sends with each toggle request: namespace, user, device, app version, extra
 * params, location, and whether the beta toggles apply.
 */
class RockBuilder {

    fun interface LocationProvider {
        fun getLocation(): LatLng
    }

    fun interface SyncListener {
        fun onSyncFinished()
    }

    internal var namespace = ""
    internal var userId = ""
    internal var deviceId = ""
    internal var appVersion = ""
    /**
     * The map is stored as given, not copied, so later changes to a mutable map passed in are seen
     * by readers of params.
     */
    internal var params: Map<String, String> = emptyMap()
    internal var betaEnv = false
    internal var loggingEnabled = false
    /**
     * Null by default, meaning no location is reported; no setter clears it once it is set.
     */
    internal var locationProvider: LocationProvider? = null
    internal var syncListener: SyncListener? = null

    fun setNamespace(namespace: String) = apply { this.namespace = namespace }

    fun setUserId(userId: String) = apply { this.userId = userId }

    fun setDeviceId(deviceId: String) = apply { this.deviceId = deviceId }

    fun setAppVersion(appVersion: String) = apply { this.appVersion = appVersion }

    fun setParams(params: Map<String, String>) = apply { this.params = params }

    fun setBetaEnv(betaEnv: Boolean) = apply { this.betaEnv = betaEnv }

    fun setLoggingEnabled(enabled: Boolean) = apply { this.loggingEnabled = enabled }

    fun setLocationProvider(provider: LocationProvider) = apply { this.locationProvider = provider }

    fun setSyncListener(listener: SyncListener) = apply { this.syncListener = listener }
}
