/*
 * On first use of instance, builds one OkHttp client and one Retrofit on the base URL of the
 * environment BackendEnv holds at that moment. createService makes each API interface from that
 * Retrofit, with RxJava2 call adapters and Gson bodies. A later change of environment doesn't
 * reach this instance.
 */
package com.ixtavan.tata.library.http

import com.google.gson.GsonBuilder
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The Retrofit services of the backend that BackendEnv names (the same builder as ei's
 * BackendService, with tata's AppConfig interceptors).
 */
class BackendService {
    companion object {
        @get:JvmName("instance")
        val instance: BackendService by lazy {
            BackendService()
        }

        @JvmStatic
        fun getInstance() = instance
    }

    // apiUrl and okHttpClient must come before retrofit, because createRetrofit reads both.
    private val apiUrl: String = BackendEnv.instance.HOST.apiUrl
    private val okHttpClient: OkHttpClient = createHttpClient()

    val retrofit: Retrofit = createRetrofit()

    fun getOkHttpClient(): OkHttpClient = okHttpClient

    fun <S> createService(serviceClass: Class<S>): S {
        Blog.d("okhttp", "createService ${serviceClass.name} api : ${retrofit.baseUrl()}")
        return retrofit.create(serviceClass)
    }

    private fun createHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // The app's interceptors are added before the logger, so the log shows requests as they
        // have changed them.
        AppConfig.interceptors.forEach { builder.addInterceptor(it) }
        val loggingInterceptor = HttpLoggingInterceptor { message -> Blog.d("okhttp", message) }
        // BODY logs headers and whole bodies; the Authorization value is hidden in the log.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        loggingInterceptor.redactHeader("Authorization")
        builder.addInterceptor(loggingInterceptor)
        // Only the connect timeout is set; read and write keep OkHttp's defaults.
        builder.connectTimeout(15, TimeUnit.SECONDS)
        return builder.build()
    }

    private fun createRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(apiUrl)
        .client(okHttpClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
        .build()
}
