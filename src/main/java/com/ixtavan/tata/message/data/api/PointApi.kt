/*
 * Queries and changes points through four im-logic POST calls, each returning an RxJava
 * Observable. The two queries return typed lists, while set and cancel return only the generic
 * wrapper.
 */
package com.ixtavan.tata.message.data.api

import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.message.data.vo.PointCancelRequest
import com.ixtavan.tata.message.data.vo.PointQueryChangedRequest
import com.ixtavan.tata.message.data.vo.PointQueryRequest
import com.ixtavan.tata.message.data.vo.PointSetRequest
import com.ixtavan.tata.message.data.vo.QueryChangedPointListResponse
import com.ixtavan.tata.message.data.vo.QueryPointListResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface PointApi {

    /**
     * The full list and the changed list use separate request and response types, so they cannot
     * share a request object.
     */
    @POST("ei-im-logic/m/point/list")
    fun queryPointList(@Body pointQueryRequest: PointQueryRequest): Observable<QueryPointListResponse>

    @POST("ei-im-logic/m/point/changedList")
    fun queryChangedPointList(@Body pointQueryChangedRequest: PointQueryChangedRequest): Observable<QueryChangedPointListResponse>

    /**
     * The outcome is read only from the HttpResponse wrapper, since there is no typed payload.
     */
    @POST("ei-im-logic/m/point/set")
    fun setPoint(@Body setPointRequest: PointSetRequest): Observable<HttpResponse<Any>>

    @POST("ei-im-logic/m/point/cancel")
    fun cancelPoint(@Body pointCancelRequest: PointCancelRequest): Observable<HttpResponse<Any>>
}
