/*
 * Tests a React Native module taken from the app's own package list. The module is found by name
 * as JavaScript would find it, then its promise-based methods are called with maps built in Java.
 * The greeting sync must trim the user id before storing it with the greeting. It must reject a
 * map with no id using code INVALID. clearCache must remove the stored record.
 */
package com.ixratro.aigcstar.tata

import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.ixratro.aigcstar.tata.rnmodule.AppPackage
import com.ixratro.aigcstar.tata.rnmodule.TataCustomerGreetingModule
import com.ixtavan.tata.common.customergreeting.TataCustomerGreetingStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppPackageTest {

    /** A native module as JS finds it by name: from the started app's own packages. */
    private fun module(name: String): NativeModule {
        val app = RuntimeEnvironment.getApplication()
        val host = (app as ReactApplication).reactNativeHost
        // getPackages is protected on ReactNativeHost, so reflection with setAccessible reads the
        // list built by the running application's host.
        @Suppress("UNCHECKED_CAST")
        val packages = ReactNativeHost::class.java.getDeclaredMethod("getPackages")
            .apply { isAccessible = true }.invoke(host) as List<ReactPackage>
        val context = ReactApplicationContext(app)
        // single fails the test if no module has this name or if more than one does.
        return packages.filterIsInstance<AppPackage>().flatMap { it.createNativeModules(context) }.single { it.name == name }
    }

    @Test
    fun customerGreetingSyncIsStoredAndAnIdIsRequired() {
        val greeting = module("TataCustomerGreeting") as TataCustomerGreetingModule
        val synced = RecordingPromise()
        greeting.syncFromCustomerInfo(JavaOnlyMap.of("customerYxUserId", " yx42 ", "greetings", "Hello"), synced)
        // The promise resolves with true, and the stored record must show the id without its
        // surrounding spaces.
        assertEquals(true, synced.value)
        val record = TataCustomerGreetingStore.readRecord(RuntimeEnvironment.getApplication())!!
        assertEquals("yx42", record.customerYxUserId)
        assertEquals("Hello", record.greetings)

        val refused = RecordingPromise()
        greeting.syncFromCustomerInfo(JavaOnlyMap.of("greetings", "Hi"), refused)
        assertEquals("INVALID", refused.code)
        val cleared = RecordingPromise()
        greeting.clearCache(cleared)
        assertNull(TataCustomerGreetingStore.readRecord(RuntimeEnvironment.getApplication()))
    }
}
