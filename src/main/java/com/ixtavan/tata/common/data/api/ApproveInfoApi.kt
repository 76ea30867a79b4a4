/*
 * Declares Retrofit endpoints for the pending-approval count, for fetching a pop-up window's
 * detail and for reporting a click on it. Each call returns an RxJava Observable, so its POST is
 * sent only when something subscribes.
 */
package com.ixtavan.tata.common.data.api

import com.ixtavan.tata.common.data.vo.ApproveInfoRequest
import com.ixtavan.tata.common.data.vo.ApproveInfoResponse
import com.ixtavan.tata.common.data.vo.CommonImageDialogResponse
import com.ixtavan.tata.common.data.vo.CommonImageReportRequest
import com.ixtavan.tata.common.http.HttpResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * getApproveInfo's path starts with a slash, so Retrofit resolves it from the host root; the two
 * window paths resolve against the base URL's path.
 */
interface ApproveInfoApi {
    /**
     * 消息/待办数量
     */
    @POST("/ei-organization-logic/m/employee/getApproveCount")
    fun getApproveInfo(@Body approveInfoRequest: ApproveInfoRequest): Observable<ApproveInfoResponse>

    /**
     * 获取弹窗详情
     */
    @POST("ei-organization-logic/m/window/detail")
    fun getFloatWindow(): Observable<CommonImageDialogResponse>

    /**
     * 点击弹窗
     */
    @POST("ei-organization-logic/pc/window/report")
    fun reportWindow(@Body commonImageReportRequest: CommonImageReportRequest): Observable<HttpResponse<Any>>
}
