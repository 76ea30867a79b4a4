/*
 * Tracks the device's default network through ConnectivityManager and stores each reading in a
 * MutableHttpNetworkState, which answers snapshot and historyAfter queries. The constructor
 * registers a default-network callback and records an initial reading, and every callback event
 * then re-reads the active network and records it again. Readings come from activeNetwork and its
 * capabilities. A missing manager or a failed read yields the no-op snapshot.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.core.net.ConnectivityManagerCompat

/**
 * 基于系统 ConnectivityManager 采集网络状态；
 * 服务不可用或读取失败时回退到 noop 快照。
 */
@SuppressLint("MissingPermission")
internal class ConnectivityHttpNetworkStateProvider(
    applicationContext: Context,
) : HttpNetworkStateProvider {
    /**
     * Receives every reading, from both the constructor and the callback events; snapshot and
     * historyAfter read only from it.
     */
    private val state = MutableHttpNetworkState()
    /**
     * Null when the service lookup throws or returns another type. In that case no callback is
     * registered and every read falls back to the no-op snapshot.
     */
    private val connectivityManager = runCatching {
        applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }.getOrNull()
    /**
     * All three events ignore the passed network and capabilities and re-read the active network,
     * so the recorded state follows the current default network.
     */
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            refreshSnapshot()
        }

        override fun onLost(network: Network) {
            refreshSnapshot()
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            refreshSnapshot()
        }
    }

    /**
     * Runs after the property initializers above, so state, connectivityManager and callback
     * already exist when registration and the first read happen.
     */
    init {
        state.record(
            initialSnapshotAfterCallbackRegistration(
                callbackRegistered = registerCallback(),
                readSnapshot = ::readActiveNetworkSnapshot,
            ),
        )
    }

    override fun snapshot(): HttpNetworkSnapshot = state.snapshot()

    override fun historyAfter(version: Long): HttpNetworkHistory = state.historyAfter(version)

    private fun registerCallback(): Boolean {
        val manager = connectivityManager ?: return false
        // A thrown registration error becomes false instead of propagating, so construction still
        // succeeds.
        return runCatching { manager.registerDefaultNetworkCallback(callback) }.isSuccess
    }

    private fun refreshSnapshot() {
        // Any exception while reading is replaced by the no-op snapshot, so a callback never
        // throws.
        val snapshot = runCatching { readActiveNetworkSnapshot() }
            .getOrElse { NoOpHttpNetworkStateProvider.snapshot() }
        state.record(snapshot)
    }

    private fun readActiveNetworkSnapshot(): HttpNetworkSnapshot {
        val manager = connectivityManager ?: return NoOpHttpNetworkStateProvider.snapshot()
        return readApi23Snapshot(manager)
    }

    private fun readApi23Snapshot(manager: ConnectivityManager): HttpNetworkSnapshot {
        // With no active network, the network is recorded as type NONE with validation and
        // metering unknown.
        val network = manager.activeNetwork ?: return noNetworkSnapshot()
        val capabilities = manager.getNetworkCapabilities(network)
        // changeSeconds is left at 0 here, and networkKey is the string form of the Network
        // object.
        return HttpNetworkSnapshot(
            changeSeconds = 0L,
            networkKey = network.toString(),
            networkType = capabilities.toNetworkType(),
            isValidated = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
            isMetered = ConnectivityManagerCompat.isActiveNetworkMetered(manager),
        )
    }

    @Suppress("DEPRECATION")
    private fun readApi21Snapshot(manager: ConnectivityManager): HttpNetworkSnapshot {
        val networkInfo = manager.activeNetworkInfo
        if (networkInfo == null || !networkInfo.isConnected) {
            return noNetworkSnapshot()
        }
        val networkType = when (networkInfo.type) {
            ConnectivityManager.TYPE_WIFI -> HttpNetworkType.WIFI
            ConnectivityManager.TYPE_ETHERNET -> HttpNetworkType.ETHERNET
            ConnectivityManager.TYPE_VPN -> HttpNetworkType.VPN
            ConnectivityManager.TYPE_MOBILE -> HttpNetworkType.CELLULAR
            else -> HttpNetworkType.OTHER
        }
        return HttpNetworkSnapshot(
            changeSeconds = 0L,
            networkKey = null,
            networkType = networkType,
            isValidated = null,
            isMetered = ConnectivityManagerCompat.isActiveNetworkMetered(manager),
        )
    }

    @Suppress("DEPRECATION")
    private fun NetworkCapabilities?.toNetworkType(): HttpNetworkType {
        val capabilities = this ?: return HttpNetworkType.OTHER
        // VPN is checked first because a VPN network can also carry its underlying transport; for
        // example, VPN over Wi-Fi reports VPN, not WIFI.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> HttpNetworkType.VPN
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> HttpNetworkType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                HttpNetworkType.CELLULAR
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ->
                HttpNetworkType.ETHERNET
            else -> HttpNetworkType.OTHER
        }
    }

    private fun noNetworkSnapshot(): HttpNetworkSnapshot {
        return HttpNetworkSnapshot(
            changeSeconds = 0L,
            networkKey = null,
            networkType = HttpNetworkType.NONE,
            isValidated = null,
            isMetered = null,
        )
    }
}
