/*
 * Declares the calendar and schedule queries as Observables. Two of them emit the raw HttpResponse
 * envelope, and only queryScheduleDetail emits a typed response.
 */
package com.ixtavan.tata.message.data.repo

import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.message.data.vo.GetCalendarDetailByIdRequest
import com.ixtavan.tata.message.data.vo.QueryMinutesRequest
import com.ixtavan.tata.message.data.vo.QueryScheduleDetailRequest
import com.ixtavan.tata.message.data.vo.QueryScheduleDetailResponse

import io.reactivex.Observable

interface ICalendarScheduleRepository {

    /**
     * 获取日程详情
     */
    fun getCalendarDetailById(bean: GetCalendarDetailByIdRequest): Observable<HttpResponse<Any>>

    /**
     * The result is untyped HttpResponse<Any>, so callers must read and cast the envelope's
     * contents themselves.
     */
    fun queryMinutes(bean: QueryMinutesRequest): Observable<HttpResponse<Any>>

    fun queryScheduleDetail(bean: QueryScheduleDetailRequest): Observable<QueryScheduleDetailResponse>
}
