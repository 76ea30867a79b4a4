/*
 * Checks response codes and reports errors like ApiTransformer, but leaves the data on whatever
 * threads the caller chose; only the error path moves to the main thread before BusinessCodeUtil
 * handles it.
 */
package com.ixtavan.tata.common.http

import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.exception.ApiException
import com.ixtavan.tata.library.utils.Blog
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers

class SameThreadApiTransformer<T : Any>(val errorToast: Boolean = false) :
    ObservableTransformer<HttpResponse<T>, HttpResponse<T>> {
    override fun apply(upstream: Observable<HttpResponse<T>>): Observable<HttpResponse<T>> {
        return upstream
            .map {
                Blog.i(
                    "ApiTransformer",
                    "${it.code},${it.msg},${it.data?.toString()}"
                )
                // Code 0 or 109 passes; any other throws ApiException unless the app runs in a
                // mock environment.
                if (it.code.toInt() != 109 && it.code.toInt() != 0 && !AppConfig.isMockEnv()) {
                    throw ApiException(it.code.toInt(), it.msg)
                }
                it
            }
            .retryWhen { attempts ->
                attempts.observeOn(AndroidSchedulers.mainThread()).flatMap { throwable ->
                    BusinessCodeUtil.handleError(throwable, errorToast)
                    Blog.e("ApiTransformer", "Message:${throwable.message}")
                    // Emitting an error here ends the stream with the original throwable, so
                    // nothing is retried.
                    Observable.error<HttpResponse<T>>(throwable)
                }
            }
    }
}
