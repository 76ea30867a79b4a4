package com.ixratro.aigcstar.tata.utils

import com.facebook.react.bridge.ReadableMap

/**
 * The params JS passes to a native method, as a plain map; none gives an empty map.
 */
object JsonUtil {
    fun toMap(params: ReadableMap?): Map<String, Any?> = params?.toHashMap() ?: emptyMap()
}
