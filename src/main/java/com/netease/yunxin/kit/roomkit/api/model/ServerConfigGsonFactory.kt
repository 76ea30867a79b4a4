/*
 * Provides one default Gson instance to the whole module, built on first access by a synchronized
 * lazy delegate.
 */
package com.netease.yunxin.kit.roomkit.api.model

import com.google.gson.Gson

object ServerConfigGsonFactory {
    internal val gson: Gson by lazy { Gson() }
}
