/*
 * Forwards each flower operation to a FlowerApi service and passes the resulting Observable
 * through ApiTransformer. Every method except sendValuesFlowers then maps the envelope to its data
 * field, so callers receive only the payload. The values-flowers calls pass true to
 * ApiTransformer, checkValuesFlowers passes the caller's flag, and the older flower calls use the
 * no-argument constructor. The only state is the lazily created service, so calls can be made in
 * any order.
 */
package com.ixtavan.tata.message.data.repo

import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.library.http.BackendService
import com.ixtavan.tata.message.data.api.FlowerApi
import com.ixtavan.tata.message.data.vo.flower.GetFlowerRankResponse
import com.ixtavan.tata.message.data.vo.flower.GetReceiveFlowerDetailRequest
import com.ixtavan.tata.message.data.vo.flower.GetReceiveFlowerDetailResponse
import com.ixtavan.tata.message.data.vo.flower.SendFlowerRequest
import com.ixtavan.tata.message.data.vo.flower.SendFlowerResponse
import com.ixtavan.tata.message.data.vo.flower.values.CheckFlowerResult
import com.ixtavan.tata.message.data.vo.flower.values.GetValuesFlowersExampleResult
import com.ixtavan.tata.message.data.vo.flower.values.GetValuesFlowersRank
import com.ixtavan.tata.message.data.vo.flower.values.GetValuesFlowersRecordDetailResult
import com.ixtavan.tata.message.data.vo.flower.values.SendValuesFlowersHistoryRequest
import com.ixtavan.tata.message.data.vo.flower.values.SendValuesFlowersHistoryResult
import com.ixtavan.tata.message.data.vo.flower.values.SendValuesFlowersRecordDetailRequest
import com.ixtavan.tata.message.data.vo.flower.values.SendValuesFlowersRequest
import com.ixtavan.tata.message.data.vo.flower.values.ValuesFlowersExampleRequest
import com.ixtavan.tata.message.data.vo.flower.values.ValuesFlowersRankRequest

import io.reactivex.Observable

import kotlin.jvm.JvmStatic

class FlowerApiRepository : IFlowerApiRepository {

    companion object {
        /**
         * Lets Java callers reach the shared instance as a static getInstance(). The by lazy
         * delegate builds a single repository on first access and exposes it only through the
         * interface type.
         */
        @JvmStatic
        val instance: IFlowerApiRepository by lazy { FlowerApiRepository() }
    }

    /**
     * The service is created from BackendService on the first request rather than at construction,
     * so the singleton can exist before the backend is set up.
     */
    private val flowerApi: FlowerApi by lazy {
        BackendService.getInstance().createService(FlowerApi::class.java)
    }

    override fun sendFlower(displayNumber: String): Observable<SendFlowerResponse> {
        // The display number is wrapped in a new SendFlowerRequest, so callers never build the
        // request object themselves.
        return flowerApi.sendFlower(SendFlowerRequest(displayNumber)).compose(ApiTransformer()).map { it.data }
    }

    override fun getReceiveFlowerDetail(request: GetReceiveFlowerDetailRequest): Observable<GetReceiveFlowerDetailResponse> {
        return flowerApi.getReceiveFlowerDetail(request).compose(ApiTransformer()).map { it.data }
    }

    override fun getFlowerRank(): Observable<GetFlowerRankResponse> {
        return flowerApi.getFlowerRank().compose(ApiTransformer()).map { it.data }
    }

    override fun checkValuesFlowers(showErrorToast: Boolean): Observable<CheckFlowerResult> {
        // The caller's flag goes straight to ApiTransformer. This lets the same check run either
        // with or without whatever error handling that flag controls.
        return flowerApi.checkValuesFlowers().compose(ApiTransformer(showErrorToast)).map { it.data }
    }

    override fun sendValuesFlowers(request: SendValuesFlowersRequest): Observable<HttpResponse<Any>> {
        // There is no map step here, so subscribers receive the whole HttpResponse envelope rather
        // than its data.
        return flowerApi.sendValuesFlowers(request).compose(ApiTransformer(true))
    }

    override fun getSendValuesFlowersHistory(request: SendValuesFlowersHistoryRequest): Observable<SendValuesFlowersHistoryResult> {
        return flowerApi.getSendValuesFlowersHistory(request).compose(ApiTransformer(true)).map { it.data }
    }

    override fun getValuesFlowersRecordDetail(request: SendValuesFlowersRecordDetailRequest): Observable<GetValuesFlowersRecordDetailResult> {
        return flowerApi.getValuesFlowersRecordDetail(request).compose(ApiTransformer(true)).map { it.data }
    }

    override fun getValuesFlowersRank(request: ValuesFlowersRankRequest): Observable<GetValuesFlowersRank> {
        return flowerApi.getValuesFlowersRank(request).compose(ApiTransformer(true)).map { it.data }
    }

    override fun getValuesFlowersExample(request: ValuesFlowersExampleRequest): Observable<GetValuesFlowersExampleResult> {
        return flowerApi.getValuesFlowersExample(request).compose(ApiTransformer(true)).map { it.data }
    }
}
