/*
 * Handles red packets on the money-gift service: covers and types for composing, amount
 * calculation, creation, grabbing and status checks, detail views, and sent and received records
 * with totals. Each method is a Retrofit POST that returns an RxJava Observable, sent only on
 * subscription. Calls about one existing packet share RedPacketInfoRequest, and the record
 * listings share GetRedPacketRecordsRequest.
 */
package com.ixtavan.tata.message.data.api

import com.ixtavan.tata.common.data.vo.GetTeamAttributeRequest
import com.ixtavan.tata.common.data.vo.RedPacketCoverRequest
import com.ixtavan.tata.common.data.vo.RedPacketCoverResponse
import com.ixtavan.tata.common.data.vo.RedPacketTypeResponse
import com.ixtavan.tata.message.data.vo.GetPaySumMoneyAndCountResponse
import com.ixtavan.tata.message.data.vo.GetRedPacketRecordsRequest
import com.ixtavan.tata.message.data.vo.RedPacketCalculationRequest
import com.ixtavan.tata.message.data.vo.RedPacketCalculationResponse
import com.ixtavan.tata.message.data.vo.RedPacketCheckStatusResponse
import com.ixtavan.tata.message.data.vo.RedPacketCreateRequest
import com.ixtavan.tata.message.data.vo.RedPacketCreateResponse
import com.ixtavan.tata.message.data.vo.RedPacketDetailResponse
import com.ixtavan.tata.message.data.vo.RedPacketGrabResponse
import com.ixtavan.tata.message.data.vo.RedPacketInfoRequest
import com.ixtavan.tata.message.data.vo.RedPacketInfoResponse
import com.ixtavan.tata.message.data.vo.RedPacketMaxInfoResponse
import com.ixtavan.tata.message.data.vo.RedPacketPayRecordsResponse
import com.ixtavan.tata.message.data.vo.RedPacketReceivedRecordsResponse
import com.ixtavan.tata.message.data.vo.RedPacketRecordExtraResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface RedPacketApi {

    /**
     * Covers are filtered by the fields of RedPacketCoverRequest.
     */
    @POST("ei-money-gift/giftCover/get")
    fun getRedPacketCovers(@Body request: RedPacketCoverRequest): Observable<RedPacketCoverResponse>

    /**
     * The available types are requested with a team-attribute request object from the common
     * package.
     */
    @POST("ei-money-gift/giftInfo/getGiftType")
    fun getRedPacketType(@Body request: GetTeamAttributeRequest): Observable<RedPacketTypeResponse>

    /**
     * The calculation has its own request type, separate from the one used for creation.
     */
    @POST("ei-money-gift/giftInfo/calculation")
    fun calculation(@Body bean: RedPacketCalculationRequest): Observable<RedPacketCalculationResponse>

    @POST("ei-money-gift/giftInfo/create")
    fun createRedPacket(@Body bean: RedPacketCreateRequest): Observable<RedPacketCreateResponse>

    /**
     * grabGift, getGiftInfoAndStatus, checkGiftStatus and both detail calls take the same
     * RedPacketInfoRequest, so one object can be reused for a single packet.
     */
    @POST("ei-money-gift/giftInfo/grabGift")
    fun grabGift(@Body request: RedPacketInfoRequest): Observable<RedPacketGrabResponse>

    @POST("ei-money-gift/giftInfo/getGiftInfoAndStatus")
    fun getGiftInfoAndStatus(@Body request: RedPacketInfoRequest): Observable<RedPacketInfoResponse>

    /**
     * The path is checkGiftStatusNew, while the method keeps the shorter name.
     */
    @POST("ei-money-gift/giftInfo/checkGiftStatusNew")
    fun checkGiftStatus(@Body request: RedPacketInfoRequest): Observable<RedPacketCheckStatusResponse>

    /**
     * There is no request body, so Retrofit posts an empty one.
     */
    @POST("ei-money-gift/giftInfo/getGiftRecordExtra")
    fun getGiftRecordExtra(): Observable<RedPacketRecordExtraResponse>

    /**
     * One-to-one and team details share RedPacketDetailResponse but use separate endpoints, so the
     * caller must pick the one that matches the packet.
     */
    @POST("ei-money-gift/giftInfo/getP2pGiftInfoDetails")
    fun getP2pGiftInfoDetails(@Body request: RedPacketInfoRequest): Observable<RedPacketDetailResponse>

    /**
     * Received records and paid records share the request type but return different response
     * types.
     */
    @POST("ei-money-gift/giftInfo/getGiftRecord")
    fun getGiftRecord(@Body request: GetRedPacketRecordsRequest): Observable<RedPacketReceivedRecordsResponse>

    @POST("ei-money-gift/giftInfo/getTeamGiftInfoDetails")
    fun getTeamGiftInfoDetails(@Body request: RedPacketInfoRequest): Observable<RedPacketDetailResponse>

    @POST("ei-money-gift/giftInfo/getPayGiftRecord")
    fun getPayGiftRecord(@Body request: GetRedPacketRecordsRequest): Observable<RedPacketPayRecordsResponse>

    /**
     * Takes no parameters and is posted with an empty body, like getMaxInfo below.
     */
    @POST("ei-money-gift/giftInfo/getPaySumMoneyAndCount")
    fun getPaySumMoneyAndCount(): Observable<GetPaySumMoneyAndCountResponse>

    @POST("ei-money-gift/giftInfo/getMaxInfo")
    fun getMaxInfo(): Observable<RedPacketMaxInfoResponse>
}
