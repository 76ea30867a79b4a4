/*
 * Builds one shared OkHttp client and a Retrofit instance on top of it, and hands out cached API
 * service proxies. updateServerUrl must run before getRetrofitService, because the lateinit
 * retrofit is only assigned there. Changing the URL clears the cache, so services created
 * afterwards bind to the new base. Each request passes through the header interceptor, then the
 * logging interceptor, then the trace interceptor. HTTP errors are published through a state flow
 * that starts as a code 0 success event.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.SDKContext
import com.netease.yunxin.kit.roomkit.impl.repository.httptrace.AndroidHttpNetworkStateProvider
import com.netease.yunxin.kit.roomkit.impl.repository.httptrace.HttpTraceRuntime
import com.netease.yunxin.kit.roomkit.impl.repository.httptrace.HttpTraceSink
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class RetrofitServiceRepositoryImpl : RetrofitServiceRepository {

    companion object {
        private const val TAG = "RetrofitService"
        private const val ACCEPT_LANGUAGE = "Accept-Language"
        private const val APP_KEY = "AppKey"
        private const val APP_ID = "appId"
        private const val APP_NAME = "appName"
        private const val DEVICE_ID = "deviceId"
        private const val CLIENT_TYPE = "clientType"
        private const val CLIENT_TYPE_ANDROID = "android"
        private const val connectTimeout = 30L
        private const val readTimeout = 30L
    }

    /**
     * Being a StateFlow, it keeps only the latest event, and collectors skip a value equal to the
     * current one.
     */
    override val httpErrorEvents: MutableStateFlow<HttpErrorReporter.ErrorEvent> =
        MutableStateFlow(HttpErrorReporter.ErrorEvent(0, "Success", "0"))

    private val services = HashMap<Class<*>, Any>()
    private lateinit var retrofit: Retrofit
    private val headerCollectors = HashSet<HttpHeaderCollector>()
    private val networkStateProvider = AndroidHttpNetworkStateProvider.get(
        SDKContext.current.context.applicationContext
    )
    private val traceRuntime = HttpTraceRuntime(
        sink = HttpTraceSink { message -> RoomLog.i(TAG, message) },
        networkStateProvider = networkStateProvider
    )

    private fun collectHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headerCollectors.toList().forEach {
            it.collectHeaders(headers)
        }
        // Static headers are added last, so they override any collector that writes the same key.
        headers.putAll(staticHeaders)
        return headers
    }

    /**
     * Lazy, so the SDK context is read on the first request rather than when this object is
     * constructed.
     */
    private val staticHeaders by lazy {
        val sdkContext = SDKContext.current
        mapOf(
            APP_KEY to sdkContext.appKey,
            APP_ID to sdkContext.appId,
            APP_NAME to sdkContext.appName,
            DEVICE_ID to sdkContext.deviceId,
            CLIENT_TYPE to CLIENT_TYPE_ANDROID
        )
    }

    private val client: OkHttpClient = OkHttpClient.Builder().apply {
        connectTimeout(connectTimeout, TimeUnit.SECONDS)
        readTimeout(readTimeout, TimeUnit.SECONDS)
        eventListenerFactory(traceRuntime.getEventListenerFactory())
        addInterceptor {
            // Marks the start of the call for the trace runtime before any headers are added.
            traceRuntime.executionStart(it.call())
            val request = it.request()
                .newBuilder()
                .method(it.request().method, it.request().body)
            // addHeader appends, so a key already on the original request ends up with two values.
            // The Accept-Language line below uses header() and replaces instead.
            collectHeaders().forEach { (k, v) ->
                request.addHeader(k, v)
            }
            request.header(ACCEPT_LANGUAGE, SDKContext.current.acceptLanguage)
            it.proceed(request.build())
        }
        addInterceptor(
            HttpLoggingInterceptor { message -> RoomLog.i(TAG, message) }
                .setLevel(legacyHttpLoggingLevel(false))
        )
        addInterceptor(traceRuntime.getInterceptor())
    }.build()

    override fun addHttpHeaderCollector(collector: HttpHeaderCollector) {
        headerCollectors.add(collector)
    }

    override fun reportHttpErrorEvent(error: HttpErrorReporter.ErrorEvent) {
        // Only non-zero codes are logged, but every event, successes included, replaces the flow
        // value.
        if (error.code != 0) {
            RoomLog.e(TAG, "report http error: $error")
        }
        httpErrorEvents.value = error
    }

    override fun <T> getRetrofitService(service: Class<T>): T {
        // Creates each service interface once per base URL and then reuses the proxy.
        if (!services.contains(service)) {
            services[service] = retrofit.create(service)!!
        }
        return services[service] as T
    }

    override fun updateServerUrl(url: String) {
        services.clear()
        retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl(url)
            .addConverterFactory(ErrorInterceptorConvertFactory(this))
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder.gson))
            .build()
    }
}
