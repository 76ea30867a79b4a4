package com.ixtavan.tata.library.http

import com.ixtavan.tata.library.utils.NetUtil

/**
 * Answers whether the device has a connection right now.
 */
class LiveNetworkMonitor private constructor() {
    companion object {
        @JvmField
        val INSTANCE = LiveNetworkMonitor()
    }

    fun isConnected(): Boolean = NetUtil.isConnected()
}
