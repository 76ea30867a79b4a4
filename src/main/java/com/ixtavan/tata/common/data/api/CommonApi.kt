/*
 * Groups shared calls that do not belong to one feature: an upload token for object storage,
 * looking up an IM code from a domain account, and the exitLingxi request.
 */
package com.ixtavan.tata.common.data.api

import com.ixtavan.tata.common.data.vo.EmployeeGetImCodeByDomainRequest
import com.ixtavan.tata.common.data.vo.EmployeeGetImCodeByDomainResponse
import com.ixtavan.tata.common.data.vo.ExitLingxiRequest
import com.ixtavan.tata.common.data.vo.OssTokenResponse
import com.ixtavan.tata.common.http.HttpResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * employeeGetImCodeByDomain has a leading slash and resolves from the host root, while the other
 * two paths are relative to the base URL. getOSSToken posts with no body, and exitLingxi yields
 * only the response envelope.
 */
interface CommonApi {

    /**
     * 获取OSS sts token
     */
    @POST("ei-serve-management-logic/reportFile/getUploadToken")
    fun getOSSToken(): Observable<OssTokenResponse>

    /**
     * 根据域账号获取IM编码
     */
    @POST("/ei-organization-logic/pc/employee/getImCodeByDomain")
    fun employeeGetImCodeByDomain(@Body employeeGetImCodeByDomainRequest: EmployeeGetImCodeByDomainRequest): Observable<EmployeeGetImCodeByDomainResponse>

    /**
     * 退出灵犀
     */
    @POST("ei-im-logic/m/point/exitLingxi")
    fun exitLingxi(@Body request: ExitLingxiRequest): Observable<HttpResponse<Any>>
}
