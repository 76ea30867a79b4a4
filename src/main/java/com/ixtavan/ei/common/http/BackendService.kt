/*
 * Builds the single Retrofit instance used to create API service interfaces. It sits on an OkHttp
 * client that runs the configured interceptors followed by body-level logging. The base URL is
 * read from BackendEnv only once, when instance is first accessed.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.utils.XLog
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class BackendService {
    companion object {
        @JvmStatic
        val instance: BackendService by lazy {
            BackendService()
        }
    }

    /**
     * Declaration order matters here: apiUrl and okHttpClient must be initialised before retrofit,
     * whose builder reads both.
     */
    private var apiUrl: String = BackendEnv.instance.apiUrl
    private var okHttpClient: OkHttpClient = createHttpClient()

    var retrofit: Retrofit = createRetrofit().build()

    fun <S> createService(serviceClass: Class<S>): S {
        // The log compares the current BackendEnv URL with the base URL fixed at construction. The
        // two can differ after apiUrl is changed.
        XLog.d("okhttp","createService ${serviceClass.name}  api : ${BackendEnv.instance.apiUrl}  ${retrofit.baseUrl()}")

        return retrofit.create(serviceClass)
    }

    private fun createHttpClient(): OkHttpClient {

        val okHttpClientBuilder = OkHttpClient.Builder()

        // These are added ahead of the logging interceptor, so logged requests already carry
        // whatever these interceptors add.
        AppConfig.interceptors.forEach {
            okHttpClientBuilder.addInterceptor(it)
        }

        val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> XLog.d("okhttp", message) })
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        // 日志中不输出登录凭证
        loggingInterceptor.redactHeader(ApiInterceptor.AUTHORIZATION_HEADER)
        okHttpClientBuilder.addInterceptor(loggingInterceptor)

        okHttpClientBuilder.connectTimeout(15, TimeUnit.SECONDS)


        return okHttpClientBuilder.build()
    }


    private fun createRetrofit(): Retrofit.Builder {

        val gsonBuilder = GsonBuilder()

        return Retrofit.Builder()
                .validateEagerly(false)
                .baseUrl(apiUrl)
                .callFactory(BackendCallFactroy(okHttpClient))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
    }


    fun rebuildRefrofit() {
    }


}
