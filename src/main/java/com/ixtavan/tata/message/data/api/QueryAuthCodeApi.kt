/*
 * Requests an authorization code from the OAuth service. The code arrives as the String data of
 * HttpResponse through an RxJava Observable.
 */
package com.ixtavan.tata.message.data.api

import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.message.data.vo.GetAuthCodeRequest

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface QueryAuthCodeApi {

    @POST("ei-oauth/authorizationCode/create")
    fun getIxtavanAuthCode(@Body request: GetAuthCodeRequest): Observable<HttpResponse<String>>

}
