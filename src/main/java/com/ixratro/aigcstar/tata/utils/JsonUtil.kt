package com.ixratro.aigcstar.tata.utils

import com.facebook.react.bridge.ReadableMap

/**
 * The params JS passes to a native method, as a plain map; none gives an empty map. JS numbers
 * arrive as Double: a whole one that fits an Int is handed on as Int, the form the actions read.
 */
object JsonUtil {
    fun toMap(params: ReadableMap?): Map<String, Any?> = params?.toHashMap()?.mapValues { (_, value) ->
        if (value is Double && value % 1 == 0.0 && value >= Int.MIN_VALUE && value <= Int.MAX_VALUE) value.toInt() else value
    } ?: emptyMap()
}
