/*
 * Runs the request on an IO thread, delivers results on the main thread, accepts or rejects each
 * HttpResponse by its code, and passes any error to BusinessCodeUtil and the log before the stream
 * ends with that error.
 */
package com.ixtavan.tata.common.http

import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.exception.ApiException
import com.ixtavan.tata.library.utils.Blog
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ApiTransformer<T>(val errorToast: Boolean = false) : ObservableTransformer<HttpResponse<T>, HttpResponse<T>> {
    override fun apply(upstream: Observable<HttpResponse<T>>): Observable<HttpResponse<T>> {
        return upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    Blog.i(
                        "ApiTransformer",
                        "${it.code},${it.msg},${it.data?.toString()}"
                    )
                    // Codes 0 and 109 pass; any other, say 500, becomes an ApiException, unless
                    // AppConfig reports a mock environment, where every code passes.
                    if (it.code.toInt() != 109 && it.code.toInt() != 0 && !AppConfig.isMockEnv()) {
                        throw ApiException(it.code.toInt(), it.msg)
                    }
                    it
                }
                .retryWhen { attempts ->
                    attempts.flatMap { throwable ->
                        BusinessCodeUtil.handleError(throwable, errorToast)
                        Blog.e("ApiTransformer", "Message:${throwable.message}")
                        // Returning an error from the retry handler ends the stream with the
                        // original throwable instead of resubscribing, so no request is ever
                        // retried.
                        Observable.error<HttpResponse<T>>(throwable)

                    }
                }
    }
}
