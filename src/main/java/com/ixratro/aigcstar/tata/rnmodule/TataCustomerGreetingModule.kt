/*
 * Receives customer greeting data from JS, stores it through TataCustomerGreetingStore and
 * notifies native listeners via EventBus. Each method writes to the store first and posts
 * TataCustomerGreetingDidUpdateEvent only after that call returns, then resolves the promise with
 * true. If the store throws, the promise is rejected with E_SYNC or E_CLEAR and no event is
 * posted.
 */
package com.ixratro.aigcstar.tata.rnmodule

import com.ixtavan.tata.common.customergreeting.TataCustomerGreetingStore
import com.ixtavan.tata.common.event.TataCustomerGreetingDidUpdateEvent
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import org.greenrobot.eventbus.EventBus

class TataCustomerGreetingModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName() = "TataCustomerGreeting"

    @ReactMethod
    fun syncFromCustomerInfo(params: ReadableMap, promise: Promise) {
        // A missing or null key becomes an empty string, and surrounding whitespace is trimmed.
        // For example, "  abc " becomes "abc", while "   " becomes "" and is rejected with
        // INVALID.
        val customerYxUserId = if (params.hasKey("customerYxUserId") && !params.isNull("customerYxUserId")) {
            params.getString("customerYxUserId")
        } else {
            null
        }?.trim().orEmpty()
        // Missing or null greetings are stored as an empty string instead of being rejected.
        val greetings = if (params.hasKey("greetings") && !params.isNull("greetings")) {
            params.getString("greetings").orEmpty()
        } else {
            ""
        }
        if (customerYxUserId.isEmpty()) {
            promise.reject("INVALID", "customerYxUserId required", null as Throwable?)
            return
        }
        try {
            val ctx = reactContext.applicationContext
            TataCustomerGreetingStore.sync(ctx, customerYxUserId, greetings)
            EventBus.getDefault().post(TataCustomerGreetingDidUpdateEvent(customerYxUserId))
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("E_SYNC", e.message, e)
        }
    }

    @ReactMethod
    fun clearCache(promise: Promise) {
        try {
            val ctx = reactContext.applicationContext
            TataCustomerGreetingStore.clear(ctx)
            // Listeners receive an empty id here, which sets a full clear apart from a
            // per-customer update.
            EventBus.getDefault().post(TataCustomerGreetingDidUpdateEvent(""))
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("E_CLEAR", e.message, e)
        }
    }

}
