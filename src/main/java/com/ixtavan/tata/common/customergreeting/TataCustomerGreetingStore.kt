/*
 * Keeps one customer greeting record as a single JSON string under one SharedPreferences key. sync
 * first reads the stored record, keeps its timestamp when the greeting text is unchanged or stamps
 * the current time otherwise, then overwrites the whole record. readRecord parses it back, and
 * clear removes the key.
 */
package com.ixtavan.tata.common.customergreeting

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONException
import org.json.JSONObject

/**
 * 以 JSON 形式在 SharedPreferences 中缓存客户欢迎语等字段。
 */
object TataCustomerGreetingStore {
    const val PREF_FILE_NAME = "tata_customer_greeting"
    const val KEY_JSON = "TataCustomerGreetingCacheV1"

    data class Record(
        val customerYxUserId: String,
        val greetings: String,
        val greetingsTimestampMs: Long
    )

    @JvmStatic
    fun readRecord(context: Context): Record? {
        val sp = context.applicationContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
        /**
         * A missing value, or one that is blank after trimming, counts as no record.
         */
        val raw = sp.getString(KEY_JSON, null)?.trim()
        if (raw.isNullOrEmpty()) {
            return null
        }
        return try {
            val json = JSONObject(raw)
            Record(
                customerYxUserId = json.optString("customerYxUserId", "").trim(),
                greetings = json.optString("greetings", ""),
                greetingsTimestampMs = json.optLong("greetingsTimestampMs", 0L)
            )
        } catch (_: Exception) {
            // A parse failure gives null instead of a partial record, so corrupt stored JSON acts
            // like an empty cache.
            null
        }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun sync(context: Context, customerYxUserId: String, greetings: String) {
        val app = context.applicationContext
        val sp = app.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
        val old = readRecord(app)
        // With no prior record the old greeting is empty. So a first sync with an empty greeting
        // keeps timestamp 0, while a first sync with "Hi" stamps the current time.
        val oldGreetings = old?.greetings ?: ""
        val oldTs = old?.greetingsTimestampMs ?: 0L
        // 欢迎语变化时才刷新时间戳
        val ts = if (greetings != oldGreetings) {
            System.currentTimeMillis()
        } else {
            oldTs
        }
        val json = JSONObject().apply {
            put("customerYxUserId", customerYxUserId)
            put("greetings", greetings)
            put("greetingsTimestampMs", ts)
        }
        // apply writes to disk in the background, but SharedPreferences updates its in-memory
        // values at once, so a readRecord right after sees this record.
        sp.edit().putString(KEY_JSON, json.toString()).apply()
    }

    @JvmStatic
    fun clear(context: Context) {
        context.applicationContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_JSON)
            .apply()
    }
}
