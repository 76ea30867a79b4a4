package com.ixratro.aigcstar.tata.rnmodule.message

import android.app.Activity
import android.os.Looper
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.google.gson.Gson
import com.ixratro.aigcstar.tata.RecordingPromise
import com.ixratro.aigcstar.tata.rnmodule.TaTaNativeModule
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

/**
 * What the JavaScript side does in these tests: it holds the app's mdRNEventEmitter module on a React
 * context with the activity in front, calls nativeMethod with a Promise, and hears the events native
 * emits (onMessageFromNative: method + params).
 */
class JsSide(activity: Activity) {
    val events = ArrayList<Pair<String, Any?>>()

    val context: ReactApplicationContext = object : ReactApplicationContext(activity.application) {
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
            jsInterface.cast(Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, m, args ->
                if (m.name == "emit") (args[1] as ReadableMap).toHashMap().let { events.add(it["method"] as String to it["params"]) }
                null
            })
    }

    val module: TaTaNativeModule

    init {
        context.onHostResume(activity)
        module = TaTaNativeModule(context)
    }

    /** nativeMethod(name, {k: v, ...}), waited for as JS awaits it. */
    fun call(name: String, vararg params: Any?): RecordingPromise {
        val promise = RecordingPromise()
        module.nativeMethod(name, JavaOnlyMap.of(*params), promise)
        val end = System.currentTimeMillis() + 5000
        while (!promise.settled && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        return promise
    }

    /** nativeMethod that JS awaits to a resolve; gives what it resolved with. */
    fun resolved(name: String, vararg params: Any?): Any? {
        val promise = call(name, *params)
        assertTrue("$name settled", promise.settled)
        assertNull("$name: ${promise.value}", promise.code)
        return promise.value
    }

    /** The imFetchInfo requests native sent so far, their JSON params read as JS reads them. */
    fun fetchRequests(): List<Map<*, *>> =
        events.filter { it.first == "imFetchInfo" }.map { Gson().fromJson(it.second as String, Map::class.java) }
}
