/*
 * Wraps the calendar schedule endpoints of a service interface made by BackendService behind
 * ICalendarScheduleRepository, shared through one lazily built instance. Each method sends its
 * request bean and composes the call with ApiTransformer(true).
 */
package com.ixtavan.tata.message.data.repo

import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.library.http.BackendService
import com.ixtavan.tata.message.data.api.CalendarScheduleApi
import com.ixtavan.tata.message.data.vo.GetCalendarDetailByIdRequest
import com.ixtavan.tata.message.data.vo.QueryMinutesRequest
import com.ixtavan.tata.message.data.vo.QueryScheduleDetailRequest
import com.ixtavan.tata.message.data.vo.QueryScheduleDetailResponse

import io.reactivex.Observable

class CalendarScheduleRepository : ICalendarScheduleRepository {

    /**
     * Created on first use, so no service object exists until a query runs; Kotlin's default lazy
     * is synchronized.
     */
    private val calendarScheduleApi: CalendarScheduleApi by lazy {
        BackendService.instance.createService(CalendarScheduleApi::class.java)
    }

    companion object {
        /**
         * Typed as the interface, so callers depend only on ICalendarScheduleRepository.
         */
        val instance: ICalendarScheduleRepository by lazy { CalendarScheduleRepository() }
    }

    override fun queryScheduleDetail(bean: QueryScheduleDetailRequest): Observable<QueryScheduleDetailResponse> {
        return calendarScheduleApi.queryScheduleDetail(bean)
            .compose(ApiTransformer(true))
            .map {
                // Emits just the response's data field; queryMinutes and getCalendarDetailById
                // instead pass the whole HttpResponse on.
                it.data
            }
    }

    override fun queryMinutes(bean: QueryMinutesRequest): Observable<HttpResponse<Any>> {
        return calendarScheduleApi.queryMinutes(bean)
            .compose(ApiTransformer(true))
    }

    override fun getCalendarDetailById(bean: GetCalendarDetailByIdRequest): Observable<HttpResponse<Any>> {
        return calendarScheduleApi.getCalendarDetailById(bean)
            .compose(ApiTransformer(true))
    }
}
