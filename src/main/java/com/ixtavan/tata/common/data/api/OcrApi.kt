/*
 * Sends a picture URL as the form field pictureUrl, url-encoded rather than as a body object, and
 * receives the recognized text as a list of strings.
 */
package com.ixtavan.tata.common.data.api

import com.ixtavan.tata.common.http.HttpResponse

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface OcrApi {

    /**
     * 识别文字
     */
    @FormUrlEncoded
    @POST("ei-commons-logic/m/picture/getText")
    fun getText(@Field("pictureUrl") pictureUrl: String): Observable<HttpResponse<List<String>>>
}
