/*
 * One Retrofit call that posts a ValuesFlowersReportRequest to set a flower-sending reminder; its
 * Observable yields only the response envelope.
 */
package com.ixtavan.tata.common.data.api

import com.ixtavan.tata.common.data.vo.ValuesFlowersReportRequest
import com.ixtavan.tata.common.http.HttpResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface ValuesFlowersApi {

    /**
     * 核心价值送花提醒接口
     */
    @POST("ei-commons-logic/values/flower/setRemind")
    fun setRemind(@Body request: ValuesFlowersReportRequest): Observable<HttpResponse<Any>>

}
