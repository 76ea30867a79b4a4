/*
 * Defines the calendar POST calls for loading an entry by id, reading minute-level busy and free
 * status, and fetching one schedule's details. Each request object is serialized as the body by
 * the configured converter, and results arrive through RxJava Observables.
 */
package com.ixtavan.tata.message.data.api

import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.message.data.vo.GetCalendarDetailByIdRequest
import com.ixtavan.tata.message.data.vo.QueryMinutesRequest
import com.ixtavan.tata.message.data.vo.QueryScheduleDetailRequest
import com.ixtavan.tata.message.data.vo.QueryScheduleDetailResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Every path here starts with a slash, so Retrofit resolves it from the host root and drops any
 * path in the base URL. Only queryScheduleDetail has a typed response.
 */
interface CalendarScheduleApi {
    /**
     * 根据id存取日程
     */
    @POST("/ei-commons-logic/calendar/getCalendarDetailById")
    fun getCalendarDetailById(@Body bean: GetCalendarDetailByIdRequest): Observable<HttpResponse<Any>>

    /**
     * 在给定时间范围内返回指定时间段的分钟级别的空闲、忙碌、请假状态
     */
    @POST("/ei-commons-logic/calendar/queryMinutes")
    fun queryMinutes(@Body bean: QueryMinutesRequest): Observable<HttpResponse<Any>>

    /**
     * 查询单个日程详情
     */
    @POST("/ei-commons-logic/calendar/queryScheduleDetail")
    fun queryScheduleDetail(@Body bean: QueryScheduleDetailRequest): Observable<QueryScheduleDetailResponse>
}
