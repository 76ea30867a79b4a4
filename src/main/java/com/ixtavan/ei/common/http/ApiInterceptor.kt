/*
 * Adds common parameters, a sign and the user token to outgoing requests. GET requests get them in
 * the query string, and POST requests with a form body get a rebuilt form. Other POSTs only get
 * the token header, other methods pass through unchanged, and hosts matched by checkHost skip all
 * of it. The sign is computed by HttpUtils over every parameter sent except itself.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class ApiInterceptor : Interceptor {
    companion object {
        const val TAG = "ApiInterceptor"

        const val AUTHORIZATION_HEADER = "utoken"

        const val SIGN = "sign"
    }


    /**
     * This map is shared by every request the interceptor handles. Its uid and did entries are
     * overwritten before each use, and uid becomes empty when userInfo is null.
     */
    private val mCommonParams = CommonParams.toMap()

    private fun injectParamsIntoUrl(request: Request): Request {

        val paramsMap = mutableMapOf<String, String?>()
        val httpUrl = request.url

        httpUrl.queryParameterNames.forEach {
            paramsMap[it] = httpUrl.queryParameter(it)
        }

        val requestBuilder = newRequestBuilder(request)


        val queryParamsBuilder = httpUrl.newBuilder()

        val uid = AuthManager.instance.userInfo?.uid ?: ""
        mCommonParams["uid"] = uid
        mCommonParams["did"] = CommonParams.did

        // Existing query values for a common key are removed first, so the common value wins both
        // in the URL and in the signed map. For example, a request sent with ?os=9 goes out and is
        // signed with os=3.
        mCommonParams.forEach { (k, v) ->
            queryParamsBuilder.removeAllQueryParameters(k)
            queryParamsBuilder.addQueryParameter(k, v)
            paramsMap[k] = v
        }

        // The sign is added only after it is computed, so it is never part of its own input.
        val sign = HttpUtils.getSign(paramsMap)

        XLog.d(TAG, "injectParamsIntoUrl sign: $sign")

        queryParamsBuilder.addQueryParameter(SIGN, sign)

        requestBuilder.url(queryParamsBuilder.build())
        return requestBuilder.build()
    }

    private fun injectParamsIntoForm(request: Request): Request? {
        val formBody = request.body
        if (formBody is FormBody) {
            val newBuilder = FormBody.Builder()

            val paramsMap = mutableMapOf<String, String?>()

            val uid = AuthManager.instance.userInfo?.uid ?: ""
            mCommonParams["uid"] = uid
            mCommonParams["did"] = CommonParams.did

            mCommonParams.forEach { (key, value) ->
                newBuilder.add(key, value)
                paramsMap[key] = value
            }

            // Form fields whose names clash with a common key are dropped in favour of the common
            // value. Encoded names and values are copied as they are, so they are not encoded
            // twice.
            for (i in 0 until formBody.size) {
                if (!mCommonParams.containsKey(formBody.name(i))) {
                    newBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i))
                    paramsMap[formBody.name(i)] = formBody.value(i)
                }
            }

            val sign = HttpUtils.getSign(paramsMap)
            XLog.d(TAG, "injectParamsIntoForm: $sign")

            newBuilder.add(SIGN, sign)

            return newRequestBuilder(request)
                    .post(newBuilder.build())
                    .build()
        }
        return null
    }


    private fun newRequestBuilder(request: Request): Request.Builder {
        return request.newBuilder()
                .addHeader(AUTHORIZATION_HEADER, AuthManager.instance.getToken())
    }


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        //处理个别不需要加参数的网络请求
        if (checkHost(request)) {
            XLog.d(TAG, "intercept: ignored url ${request.url}")
            return chain.proceed(request)
        }
        when (request.method.uppercase()) {
            "GET" -> {
                request = injectParamsIntoUrl(request)
                XLog.d(TAG, "intercept: get url = ${request.url}")
            }
            "POST" -> {
                // A null result means the body is not a FormBody, so such POSTs keep their body
                // and only gain the token header.
                request = injectParamsIntoForm(request) ?: newRequestBuilder(request).build()
                XLog.d(TAG, "intercept: post url = ${request.url}")
            }

            else -> {
                XLog.d(TAG, "intercept: special method url = ${request.url}  ${request.method}")
            }
        }
        return chain.proceed(request)
    }

    //todo:优化动态判断
    private fun checkHost(request: Request): Boolean {
        val hosts = arrayListOf("weixin")
        val host = request.url.host
        hosts.forEach {
            if (host.contains(it)) {
                return true
            }
        }
        return false
    }
}
