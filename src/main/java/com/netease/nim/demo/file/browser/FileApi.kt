/*
 * Retrofit declarations for two quick-upload POST calls. Each sends a FileInfo as the JSON body
 * and returns an RxJava Observable of the typed response.
 */
package com.netease.nim.demo.file.browser

import com.ixtavan.tata.common.http.HttpResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface FileApi {
    /**
     * 秒传-添加信息
     */
    @POST("ei-commons-logic/quickUpload/addQuickUploadInfo")
    fun addQuickUploadInfo(@Body request: FileInfo): Observable<AddFileInfoResponse>

    /**
     * 秒传-获取信息
     */
    @POST("ei-commons-logic/quickUpload/getQuickUploadInfo")
    fun getQuickUploadInfo(@Body request: FileInfo): Observable<HttpResponse<FileInfo>>

}
