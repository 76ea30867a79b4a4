package com.ixtavan.rock

import android.content.Context
import android.util.Log
import com.ixtavan.rock.http.pojo.Toggle
import com.ixtavan.tata.library.http.BackendEnv
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Feature toggles from the backend (BackendEnv's api host, GET rock/toggles): init fetches the
 * namespace's toggles in the background and caches them; a toggle not yet cached is fetched on
 * demand and cached too. The answer is
 * {"toggles":[{"name":"…","allow":true,"params":{"k":"v"}}]}; a name the backend does not list
 * is off, with no params.
 */
class RockClient private constructor(private val builder: RockBuilder) {

    companion object {
        private const val TAG = "RockClient"
        private var default: RockClient? = null

        @JvmStatic
        fun init(context: Context, builder: RockBuilder) {
            default = RockClient(builder).also { client ->
                client.executor.execute {
                    try {
                        client.fetch(null)
                        builder.syncListener?.onSyncFinished()
                    } catch (e: Exception) {
                        client.log("sync failed: $e")
                    }
                }
            }
        }

        @JvmStatic
        fun getDefault(): RockClient =
            default ?: throw IllegalStateException("RockClient.init has not been called")
    }

    private val cache = ConcurrentHashMap<String, Toggle>()
    private val executor = Executors.newSingleThreadExecutor()
    private val httpClient = OkHttpClient()

    /**
     * Blocks on the network when the toggle is not cached; a failed fetch answers the toggle off.
     */
    fun getToggle(name: String): Toggle {
        return try {
            cache[name] ?: fetch(name)
        } catch (e: Exception) {
            log("getToggle $name failed: $e")
            Toggle(name, false, null)
        }
    }

    fun getToggleAsync(name: String, callback: ToggleCallback) {
        executor.execute {
            try {
                callback.onSuccess(cache[name] ?: fetch(name))
            } catch (e: Exception) {
                callback.onFailure(e)
            }
        }
    }

    /**
     * Fetches the toggles (all of the namespace, or only name) into the cache and answers name's.
     */
    private fun fetch(name: String?): Toggle {
        val url = BackendEnv.getInstance().HOST.apiUrl.toHttpUrl().newBuilder()
            .addPathSegments("rock/toggles")
            .addQueryParameter("namespace", builder.namespace)
            .addQueryParameter("userId", builder.userId)
            .addQueryParameter("deviceId", builder.deviceId)
            .addQueryParameter("appVersion", builder.appVersion)
            .addQueryParameter("beta", builder.betaEnv.toString())
        name?.let { url.addQueryParameter("name", it) }
        builder.locationProvider?.getLocation()?.let {
            url.addQueryParameter("lat", it.latitude.toString())
            url.addQueryParameter("lng", it.longitude.toString())
        }
        builder.params.forEach { (k, v) -> url.addQueryParameter(k, v) }
        val request = Request.Builder().url(url.build()).build()
        log("fetch ${request.url}")
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val toggles = JSONObject(response.body!!.string()).optJSONArray("toggles")
            for (i in 0 until (toggles?.length() ?: 0)) {
                val json = toggles!!.getJSONObject(i)
                val params = json.optJSONObject("params")?.let { p ->
                    p.keys().asSequence().associateWith { p.getString(it) }
                }
                val toggle = Toggle(json.getString("name"), json.optBoolean("allow"), params)
                cache[toggle.name] = toggle
            }
        }
        return name?.let { cache.getOrPut(it) { Toggle(it, false, null) } } ?: Toggle("", false, null)
    }

    private fun log(msg: String) {
        if (builder.loggingEnabled) Log.d(TAG, msg)
    }
}
