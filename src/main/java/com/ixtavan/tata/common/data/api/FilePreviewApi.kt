/*
 * A single Retrofit call that posts a FilePreviewRequest and receives the preview link as the
 * String payload of an HttpResponse.
 */
package com.ixtavan.tata.common.data.api

import com.ixtavan.tata.common.data.vo.FilePreviewRequest
import com.ixtavan.tata.common.http.HttpResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface FilePreviewApi {

    /**
     * 获取文件预览链接
     */
    @POST("ei-commons-logic/m/wps/getHttpFilePreviewUrl")
    fun getHttpFilePreviewUrl(@Body filePreviewRequest: FilePreviewRequest): Observable<HttpResponse<String>>
}
