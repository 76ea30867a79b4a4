/*
 * Covers two flower features on the commons-logic service: ordinary flowers (send, weekly rank,
 * received detail) and value flowers (example text, ranking, send history, pending check, send,
 * record detail). Each method is a Retrofit POST that returns an RxJava Observable, and the
 * request is made when it is subscribed to. Most calls pair a dedicated request type with a
 * dedicated response type.
 */
package com.ixtavan.tata.message.data.api

import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.message.data.vo.flower.GetFlowerRankResponse
import com.ixtavan.tata.message.data.vo.flower.GetReceiveFlowerDetailRequest
import com.ixtavan.tata.message.data.vo.flower.GetReceiveFlowerDetailResponse
import com.ixtavan.tata.message.data.vo.flower.SendFlowerRequest
import com.ixtavan.tata.message.data.vo.flower.SendFlowerResponse
import com.ixtavan.tata.message.data.vo.flower.values.CheckValuesFlowersResponse
import com.ixtavan.tata.message.data.vo.flower.values.GetValuesFlowersExampleResponse
import com.ixtavan.tata.message.data.vo.flower.values.GetValuesFlowersRankResponse
import com.ixtavan.tata.message.data.vo.flower.values.GetValuesFlowersRecordDetailResponse
import com.ixtavan.tata.message.data.vo.flower.values.SendValuesFlowersHistoryRequest
import com.ixtavan.tata.message.data.vo.flower.values.SendValuesFlowersHistoryResponse
import com.ixtavan.tata.message.data.vo.flower.values.SendValuesFlowersRecordDetailRequest
import com.ixtavan.tata.message.data.vo.flower.values.SendValuesFlowersRequest
import com.ixtavan.tata.message.data.vo.flower.values.ValuesFlowersExampleRequest
import com.ixtavan.tata.message.data.vo.flower.values.ValuesFlowersRankRequest

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * All paths are relative, so they resolve against the base URL. getFlowerRank and
 * checkValuesFlowers take no parameters and are posted with empty bodies. sendValuesFlowers
 * returns HttpResponse<Any>, so a send gives back no typed record.
 */
interface FlowerApi {

    /**
     * Sending an ordinary flower returns a typed SendFlowerResponse, unlike sending a value flower
     * further down.
     */
    @POST("ei-commons-logic/flower/sendFlower")
    fun sendFlower(@Body bean: SendFlowerRequest): Observable<SendFlowerResponse>

    /**
     * This is a POST with no body, and no parameter selects the period. The endpoint path alone
     * fixes it to the weekly rank.
     */
    @POST("ei-commons-logic/flower/getFlowerWeekRank")
    fun getFlowerRank(): Observable<GetFlowerRankResponse>

    /**
     * 获取送花详细
     */
    @POST("ei-commons-logic/flower/getReceiveFlowerDetail")
    fun getReceiveFlowerDetail(@Body request: GetReceiveFlowerDetailRequest): Observable<GetReceiveFlowerDetailResponse>

    /**
     * 价值花示例（获取话术）
     */
    @POST("ei-commons-logic/values/flower/valuesExample")
    fun getValuesFlowersExample(@Body request: ValuesFlowersExampleRequest): Observable<GetValuesFlowersExampleResponse>

    /**
     * 价值花排行
     */
    @POST("ei-commons-logic/values/flower/rank")
    fun getValuesFlowersRank(@Body request: ValuesFlowersRankRequest): Observable<GetValuesFlowersRankResponse>

    /**
     * 送出的价值花列表
     */
    @POST("ei-commons-logic/values/flower/sendHistory")
    fun getSendValuesFlowersHistory(@Body request: SendValuesFlowersHistoryRequest): Observable<SendValuesFlowersHistoryResponse>

    /**
     * 查询是否有未领取的价值花
     */
    @POST("ei-commons-logic/values/flower/check")
    fun checkValuesFlowers(): Observable<CheckValuesFlowersResponse>

    /**
     * 发价值花
     */
    @POST("ei-commons-logic/values/flower/send")
    fun sendValuesFlowers(@Body request: SendValuesFlowersRequest): Observable<HttpResponse<Any>>

    /**
     * 送出的价值花详情
     */
    @POST("ei-commons-logic/values/flower/recordDetail")
    fun getValuesFlowersRecordDetail(@Body request: SendValuesFlowersRecordDetailRequest): Observable<GetValuesFlowersRecordDetailResponse>
}
