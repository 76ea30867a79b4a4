/*
 * Converts between untyped values, JSON objects and React Native bridge maps and arrays, recursing
 * into nested values. The two cast helpers do the unchecked casts the handlers use to read params.
 */
package com.ixratro.aigcstar.tata.utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

/**
 * T is erased, so nothing is checked here. A wrong type fails only where the caller first uses the
 * value as its expected type.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Any?.cast(): T = this as T

/**
 * JvmName keeps this from clashing on the JVM with the extension above, since both would otherwise
 * compile to the same static cast(Object).
 */
@Suppress("UNCHECKED_CAST")
@JvmName("castValue")
fun <T> cast(value: Any?): T = value as T

/**
 * Nested objects and arrays become maps and lists; JSONObject.NULL becomes null.
 */
fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith { jsonValue(get(it)) }

/**
 * Recursion converts nested objects and arrays one level at a time, so any depth is handled.
 */
private fun jsonValue(value: Any?): Any? = when (value) {
    is JSONObject -> value.toMap()
    is JSONArray -> (0 until value.length()).map { jsonValue(value.get(it)) }
    // JSONObject.NULL is a sentinel object, not a Java null, so it is matched here by equality.
    JSONObject.NULL -> null
    else -> value
}

/**
 * A JSON object text as a map; null or empty text gives an empty map.
 */
fun String?.toMap(): Map<String, Any?> = if (isNullOrEmpty()) emptyMap() else JSONObject(this).toMap()

fun JSONObject.toWritableMap(): WritableMap = toMap().toWritableMap()

/**
 * Nested maps and lists become nested JS objects and arrays, numbers JS numbers; any other object
 * goes as its JSON text.
 */
fun Map<String, Any?>.toWritableMap(): WritableMap {
    val map = Arguments.createMap()
    forEach { (key, value) ->
        when (value) {
            // Int comes before Number so whole values stay ints. Longs and other numbers become
            // doubles, so 9007199254740993L arrives as 9007199254740992.
            null -> map.putNull(key)
            is Boolean -> map.putBoolean(key, value)
            is Int -> map.putInt(key, value)
            is Number -> map.putDouble(key, value.toDouble())
            is String -> map.putString(key, value)
            is ReadableMap -> map.putMap(key, value)
            is ReadableArray -> map.putArray(key, value)
            is Map<*, *> -> map.putMap(key, value.cast<Map<String, Any?>>().toWritableMap())
            is List<*> -> map.putArray(key, value.toWritableArray())
            else -> map.putString(key, Gson().toJson(value))
        }
    }
    return map
}

fun List<*>.toWritableArray(): WritableArray {
    val array = Arguments.createArray()
    forEach { value ->
        when (value) {
            // Unlike toWritableMap, this has no ReadableMap or ReadableArray branch, so such
            // elements fall through to the later checks.
            null -> array.pushNull()
            is Boolean -> array.pushBoolean(value)
            is Int -> array.pushInt(value)
            is Number -> array.pushDouble(value.toDouble())
            is String -> array.pushString(value)
            is Map<*, *> -> array.pushMap(value.cast<Map<String, Any?>>().toWritableMap())
            is List<*> -> array.pushArray(value.toWritableArray())
            else -> array.pushString(Gson().toJson(value))
        }
    }
    return array
}
