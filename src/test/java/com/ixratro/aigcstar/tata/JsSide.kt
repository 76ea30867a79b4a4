package com.ixratro.aigcstar.tata

import android.app.Activity
import android.os.Looper
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.ReactApplicationContext
import com.google.gson.Gson
import com.ixratro.aigcstar.tata.rnmodule.AppPackage
import com.ixratro.aigcstar.tata.rnmodule.TaTaNativeModule
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import java.lang.reflect.Proxy
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What JavaScript sees of the app: "mdRNEventEmitter" as the started app's own packages make it,
 * on a context (with [activity] in front, if one is given) whose event emitter keeps every
 * (event, payload) native code emits.
 */
class JsSide(activity: Activity? = null) {
    val events = mutableListOf<Pair<String, Any?>>()

    val context = object : ReactApplicationContext(RuntimeEnvironment.getApplication()) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
            Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
                if (method.name == "emit") events += args[0] as String to args[1]
                null
            } as T
    }

    init {
        activity?.let { context.onHostResume(it) }
    }

    val module: TaTaNativeModule = run {
        val host = (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost
        @Suppress("UNCHECKED_CAST")
        val packages = ReactNativeHost::class.java.getDeclaredMethod("getPackages")
            .apply { isAccessible = true }.invoke(host) as List<ReactPackage>
        packages.filterIsInstance<AppPackage>().flatMap { it.createNativeModules(context) }
            .single { it.name == "mdRNEventEmitter" } as TaTaNativeModule
    }

    /** nativeMethod(name, {params}) as JS calls it; waits (running the main looper) until the promise is settled. */
    fun call(name: String, vararg params: Any?): RecordingPromise {
        val promise = RecordingPromise()
        module.nativeMethod(name, JavaOnlyMap.of(*params), promise)
        settle { promise.settled }
        return promise
    }

    /** nativeMethod that JS awaits to a resolve; gives what it resolved with. */
    fun resolved(name: String, vararg params: Any?): Any? {
        val promise = call(name, *params)
        assertTrue("$name settled", promise.settled)
        assertNull("$name: ${promise.value}", promise.code)
        return promise.value
    }

    /** Runs the main looper, its clock going on as JS waits, until [done] or 5 s have passed. */
    fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /** The methods native code sent to JS as onMessageFromNative, each with its params. */
    fun messages(): List<Pair<Any?, Any?>> = events.filter { it.first == TaTaNativeModule.EMIT_KEY }
        .map { (it.second as JavaOnlyMap).toHashMap().let { m -> m["method"] to m["params"] } }

    /** The requests native sent JS as imFetchInfo so far, their JSON params read as JS reads them. */
    fun fetchRequests(): List<Map<*, *>> =
        messages().filter { it.first == "imFetchInfo" }.map { Gson().fromJson(it.second as String, Map::class.java) }
}
