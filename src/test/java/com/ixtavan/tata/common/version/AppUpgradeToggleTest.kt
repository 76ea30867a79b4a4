/*
 * Serves one fixed Rock toggles response from MockWebServer, points the prod host at it,
 * initialises AppConfig as version 5.4.0 and RockClient, then asks AppUpgradeManager for a new
 * version and waits for its callback. Each test calls serve before check. tearDown clears the host
 * property and shuts the server down.
 */
package com.ixtavan.tata.common.version

import android.os.Looper
import com.ixtavan.rock.RockBuilder
import com.ixtavan.rock.RockClient
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.ENV_HOST
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The upgrade check answers from the Rock toggle that the backend (on loopback) serves. */
@RunWith(RobolectricTestRunner::class)
class AppUpgradeToggleTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        System.clearProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name)
        server.shutdown()
    }

    private fun serve(status: Int, body: String) {
        // Every request gets the same status and body, whatever its path.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(status).setBody(body)
        }
        server.start()
        // The backend host is a setting: the chosen environment's address points at this machine.
        System.setProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name, server.url("/").toString())
        AppConfig.init(RuntimeEnvironment.getApplication(), AppConfig.VersionInfo("5.4.0", 540, "test"))
        // Namespace ei and user 7 are expected back in the toggles query string.
        RockClient.init(RuntimeEnvironment.getApplication(), RockBuilder().setNamespace("ei").setUserId("7"))
    }

    /**
     * Returns null if no callback arrives within 5 seconds. A result is (hasNewVersion,
     * versionName, isForce).
     */
    private fun check(): Triple<Boolean, String?, Boolean>? {
        var answer: Triple<Boolean, String?, Boolean>? = null
        AppUpgradeManager.instance.getNewOrStableVersion(object : NewVersionCallback {
            override fun onResult(hasNewVersion: Boolean, newVersionInfo: NewVersionInfo?, isForce: Boolean) {
                answer = Triple(hasNewVersion, newVersionInfo?.versionName, isForce)
            }
        })
        val end = System.currentTimeMillis() + 5000
        while (answer == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            // Idling the main looper between sleeps runs anything the manager posted to the main
            // thread, so the callback can fire.
            shadowOf(Looper.getMainLooper()).idle()
        }
        return answer
    }

    @Test
    fun aHighGrayToggleFromTheBackendOffersAForcedUpgrade() {
        // The installed version, 5.4.0, is below both appVersion 5.5.0 and minValidVersion 5.4.1.
        // The expected answer is a forced offer of 5.5.0.
        serve(200, """{"toggles":[{"name":"version_control_android","allow":true,
                   "params":{"appVersion":"5.5.0","minValidVersion":"5.4.1"}}]}""")
        assertEquals(Triple(true, "5.5.0", true), check())
        val path = server.takeRequest().path!!
        assertTrue(path, path.startsWith("/rock/toggles?namespace=ei&userId=7"))
    }

    @Test
    fun aFailingBackendOffersNoUpgrade() {
        // A 500 with an empty body must still call back, with no version and not forced. A missing
        // callback would make check() return null.
        serve(500, "")
        assertEquals(Triple(false, null, false), check())
    }
}
