/*
 * Implements IPointApiRepository by turning each call's arguments into a request value object,
 * sending it through the PointApi service and passing the stream through ApiTransformer. A single
 * instance is reached through the companion, and the service is built on first use. setPoint and
 * cancelPoint return the HttpResponse wrapper itself, while the two queries unwrap its data field.
 */
package com.ixtavan.tata.message.data.repo

import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.library.http.BackendService
import com.ixtavan.tata.message.data.api.PointApi
import com.ixtavan.tata.message.data.vo.ChangedPointInfo
import com.ixtavan.tata.message.data.vo.PointCancelRequest
import com.ixtavan.tata.message.data.vo.PointQueryChangedRequest
import com.ixtavan.tata.message.data.vo.PointQueryRequest
import com.ixtavan.tata.message.data.vo.PointSetRequest
import com.ixtavan.tata.message.data.vo.QueryPointList

import io.reactivex.Observable

class PointApiRepository : IPointApiRepository {

    /**
     * Built from BackendService.instance on first access, so creating the repository does not
     * create the service.
     */
    private val pointApi: PointApi by lazy { BackendService.instance.createService(PointApi::class.java) }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls still create one
         * instance, and callers see it only as the interface.
         */
        private val instanceLazy = lazy { PointApiRepository() }
        val instance: IPointApiRepository get() = instanceLazy.value
    }

    override fun setPoint(teamId: String, messageIdServer: Long, messageIdClient: String, messageTime: Long, messageFrom: String): Observable<HttpResponse<Any>> {
        // Arguments are passed by position, so their order must match PointSetRequest's
        // constructor.
        val request = PointSetRequest(teamId, messageIdServer, messageIdClient, messageTime, messageFrom)
        return pointApi.setPoint(request).compose(ApiTransformer())
    }

    override fun cancelPoint(teamImId: String, messageIdServer: Long, messageIdClient: String): Observable<HttpResponse<Any>> {
        val request = PointCancelRequest(teamImId, messageIdServer, messageIdClient)
        return pointApi.cancelPoint(request).compose(ApiTransformer())
    }

    override fun queryPointList(teamImId: String): Observable<QueryPointList> {
        val request = PointQueryRequest(teamImId)
        return pointApi.queryPointList(request).compose(ApiTransformer()).map { it.data }
    }

    override fun queryChangedPointList(teamImId: String, updateTime: Long): Observable<ChangedPointInfo> {
        val request = PointQueryChangedRequest(teamImId,updateTime)
        return pointApi.queryChangedPointList(request).compose(ApiTransformer()).map { it.data }
    }
}
