/*
 * Lazily builds one process-wide network state provider from the application context with
 * double-checked locking; if construction throws, the no-op provider is cached instead and reused
 * by later calls.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

import android.content.Context

/** 缓存基于 Application Context 创建的 provider，创建失败时回退到 noop。 */
internal object AndroidHttpNetworkStateProvider {
    @Volatile
    private var instance: HttpNetworkStateProvider? = null

    fun get(context: Context): HttpNetworkStateProvider {
        return instance ?: synchronized(this) {
            instance ?: runCatching {
                ConnectivityHttpNetworkStateProvider(context.applicationContext)
            }.getOrElse { NoOpHttpNetworkStateProvider }.also { instance = it }
        }
    }
}
