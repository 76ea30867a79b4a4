/*
 * Posts an UploadDidRequest to a URL chosen at call time through @Url, returning a plain Retrofit
 * Call that the caller must execute or enqueue.
 */
package com.ixtavan.tata.common.data.api

import com.ixtavan.tata.common.data.vo.UploadDidRequest
import com.ixtavan.tata.common.data.vo.UploadDidResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface UploadDidService {

    /**
     * 上传设备id
     */
    @POST
    fun upload(@Url url: String, @Body request: UploadDidRequest): Call<UploadDidResponse>
}
