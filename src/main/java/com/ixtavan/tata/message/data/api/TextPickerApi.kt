/*
 * Uploads an image as a multipart POST and returns the recognized text lines as a List<String>
 * inside HttpResponse. Because @Part has no name, the MultipartBody.Part passed in must carry its
 * own form name, for example one built with MultipartBody.Part.createFormData.
 */
package com.ixtavan.tata.message.data.api

import com.ixtavan.tata.common.http.HttpResponse

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface TextPickerApi {

    /**
     * 上传图片获取图中文字的接口
     */
    @Multipart
    @POST("ei-commons-logic/m/picture/getText")
    fun textPicker(@Part file: MultipartBody.Part): Observable<HttpResponse<List<String>>>

}
