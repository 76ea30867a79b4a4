/*
 * Wraps the private SharedPreferences file noah_prefetch_sp, which maps each cache key to a JSON
 * string built by PrefetchInfo. Individual writes and removals use apply, which is asynchronous;
 * commit() calls the synchronous commit on a new, empty editor.
 */
package com.callaria.noah.prefetch.storage

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * NoahPrefetch 保存在本地的eTag等信息的SharedPreferences，文件在 data/data/xxxxx.xxxx.app/shared_prefs/noah_prefetch_sp.xml
 */
class NoahPrefetchSp(val context: Application) {

    private val TAG = "NoahPrefetchSp"

    private val NOAH_PREFETCH_SP = "noah_prefetch_sp"

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(NOAH_PREFETCH_SP, Context.MODE_PRIVATE)

    /**
     * A missing key reads as an empty string, which yields a PrefetchInfo with empty etag and url.
     */
    fun getPrefetchData(key: String): PrefetchInfo {
        val prefetchDataJson = getString(key)
        return PrefetchInfo(prefetchDataJson)
    }

    fun savePrefetchData(key: String, etag: String, url: String) {
        val prefetchDataJson = PrefetchInfo(etag, url).toJSONStr()
        putString(key, prefetchDataJson)
    }

    fun putString(key: String, value: String) =
        sharedPreferences.edit().putString(key, value).apply()

    fun getString(key: String): String = sharedPreferences.getString(key, "") ?: ""

    fun remove(key: String) = sharedPreferences.edit().remove(key).apply()

    fun removeAll() = sharedPreferences.edit().clear().apply()

    fun commit() {
        sharedPreferences.edit().commit()
    }
}
