package com.ixtavan.tata.common.utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Nested objects and arrays convert recursively. JSONObject.NULL becomes Kotlin null; key order
 * follows keys().
 */
@Throws(JSONException::class)
fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith {
    when (val value = get(it)) {
        is JSONObject -> value.toMap()
        is JSONArray -> value.toList()
        JSONObject.NULL -> null
        else -> value
    }
}

/**
 * Same conversion rules as toMap, keeping element order and positions of nulls.
 */
@Throws(JSONException::class)
fun JSONArray.toList(): List<Any?> = mutableListOf<Any?>().apply {
    (0 until length()).forEach {
        val value = get(it)
        add(
            when (value) {
                is JSONObject -> value.toMap()
                is JSONArray -> value.toList()
                JSONObject.NULL -> null
                else -> value
            }
        )
    }
}
