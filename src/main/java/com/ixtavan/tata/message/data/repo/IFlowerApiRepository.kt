/*
 * Declares the flower features as RxJava Observable streams in two groups. The plain flower
 * methods cover rank, received detail and sending by display number. The values flower methods
 * cover check, example, send, send history, rank and record detail. Each method takes at most one
 * argument and emits the response type named for it. sendValuesFlowers alone keeps the
 * HttpResponse wrapper with an untyped body, so its callers read the outcome from the wrapper
 * rather than from a result object.
 */
package com.ixtavan.tata.message.data.repo

import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.message.data.vo.flower.GetFlowerRankResponse
import com.ixtavan.tata.message.data.vo.flower.GetReceiveFlowerDetailRequest
import com.ixtavan.tata.message.data.vo.flower.GetReceiveFlowerDetailResponse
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

import retrofit2.http.Body

interface IFlowerApiRepository {
    fun getFlowerRank(): Observable<GetFlowerRankResponse>

    fun getReceiveFlowerDetail(request: GetReceiveFlowerDetailRequest): Observable<GetReceiveFlowerDetailResponse>

    /**
     * Identifies the recipient only by a display number string, not by a request object.
     */
    fun sendFlower(displayNumber: String): Observable<SendFlowerResponse>

    /**
     * Takes no request object, only the showErrorToast flag, so the check needs nothing else from
     * the caller.
     */
    fun checkValuesFlowers(showErrorToast: Boolean): Observable<CheckFlowerResult>

    fun getValuesFlowersExample(@Body request: ValuesFlowersExampleRequest): Observable<GetValuesFlowersExampleResult>

    fun sendValuesFlowers(@Body request: SendValuesFlowersRequest): Observable<HttpResponse<Any>>

    fun getSendValuesFlowersHistory(request: SendValuesFlowersHistoryRequest): Observable<SendValuesFlowersHistoryResult>

    fun getValuesFlowersRank(@Body request: ValuesFlowersRankRequest): Observable<GetValuesFlowersRank>

    fun getValuesFlowersRecordDetail(request: SendValuesFlowersRecordDetailRequest): Observable<GetValuesFlowersRecordDetailResult>

}
