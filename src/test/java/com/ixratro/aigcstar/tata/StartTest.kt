package com.ixratro.aigcstar.tata

import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.ixratro.aigcstar.tata.rnmodule.AppPackage
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun applicationStartsWithTheAppPackages() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        val host = (app as ReactApplication).reactNativeHost
        val packages = ReactNativeHost::class.java.getDeclaredMethod("getPackages")
            .apply { isAccessible = true }.invoke(host) as List<*>
        assertTrue(packages.any { it is AppPackage })
    }
}
