/*
 * Runs a Retrofit interface through BackendService against a local MockWebServer and checks the
 * envelope handling done by ApiTransformer. A body with code "0" yields its data, while any other
 * code surfaces as an ApiException carrying the numeric code and the message. setUp points the
 * production host setting at the server and initializes AppConfig before any call. It also swaps
 * the main-thread scheduler for a trampoline, so blockingFirst returns on the test thread.
 * tearDown resets the scheduler, clears the host property and stops the server.
 */
package com.ixtavan.tata.library.http

import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.exception.ApiException
import io.reactivex.Observable
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.http.GET
import retrofit2.http.Query

@RunWith(RobolectricTestRunner::class)
class BackendServiceTest {
    interface UserApi {
        @GET("user/name")
        fun name(@Query("id") id: String): Observable<HttpResponse<Map<String, String>>>
    }

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        // The backend host is a setting: the chosen environment's address points at this machine.
        System.setProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name, server.url("/").toString())
        AppConfig.init(RuntimeEnvironment.getApplication(), AppConfig.VersionInfo("5.4.0", 540, "test"))
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        RxAndroidPlugins.reset()
        System.clearProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name)
        server.shutdown()
    }

    /**
     * Each call consumes the next enqueued MockResponse, and compose applies ApiTransformer to the
     * parsed envelope.
     */
    private fun call() = BackendService.getInstance().createService(UserApi::class.java)
        .name("7").compose(ApiTransformer<Map<String, String>>())

    @Test
    fun backendAnswerBecomesResponseDataAndErrorCodeBecomesApiException() {
        server.enqueue(MockResponse().setBody("""{"code":"0","msg":"ok","data":{"name":"Ada"}}"""))
        val ok = call().blockingFirst()
        assertEquals("Ada", ok.data!!["name"])
        // The @Query parameter is appended to the relative path, which resolves against the
        // server's root URL.
        assertEquals("/user/name?id=7", server.takeRequest().path)

        server.enqueue(MockResponse().setBody("""{"code":"120001","msg":"no such user"}"""))
        val error = runCatching { call().blockingFirst() }.exceptionOrNull()
        assertTrue(error is ApiException)
        // The string code "120001" in the body arrives as the Int 120001 on the exception.
        assertEquals(120001, (error as ApiException).code)
        assertEquals("no such user", error.msg)
    }
}
