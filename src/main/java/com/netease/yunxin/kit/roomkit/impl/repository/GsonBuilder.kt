/*
 * Shares one default-configured Gson, created on first access under synchronized lazy
 * initialization.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.google.gson.Gson

object GsonBuilder {
    private val gsonDelegate =
            lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { com.google.gson.GsonBuilder().create() }

    val gson: Gson by gsonDelegate
}
