/*
 * Declares the red packet and gift operations as RxJava Observable streams. They cover limits and
 * amount calculation, creation, lookup, grabbing, status checks, records and configuration lists.
 * Lookup, detail, grab and status methods all take RedPacketInfoRequest, so one request built for
 * a packet can be reused across them. Received and paid records share GetRedPacketRecordsRequest.
 * Types and covers arrive as lists, and every other method emits a single value object.
 */
package com.ixtavan.tata.message.data.repo

import com.ixtavan.tata.common.data.vo.GetTeamAttributeRequest
import com.ixtavan.tata.common.data.vo.RedPacketCover
import com.ixtavan.tata.common.data.vo.RedPacketCoverRequest
import com.ixtavan.tata.common.data.vo.RedPacketTypeData
import com.ixtavan.tata.message.data.vo.GetPaySumMoneyAndCount
import com.ixtavan.tata.message.data.vo.GetRedPacketRecordsRequest
import com.ixtavan.tata.message.data.vo.RedPacketCalculation
import com.ixtavan.tata.message.data.vo.RedPacketCalculationRequest
import com.ixtavan.tata.message.data.vo.RedPacketCheckStatusBean
import com.ixtavan.tata.message.data.vo.RedPacketCreateBean
import com.ixtavan.tata.message.data.vo.RedPacketCreateRequest
import com.ixtavan.tata.message.data.vo.RedPacketDetailData
import com.ixtavan.tata.message.data.vo.RedPacketGrabResult
import com.ixtavan.tata.message.data.vo.RedPacketInfo
import com.ixtavan.tata.message.data.vo.RedPacketInfoRequest
import com.ixtavan.tata.message.data.vo.RedPacketMaxInfo
import com.ixtavan.tata.message.data.vo.RedPacketPayRecords
import com.ixtavan.tata.message.data.vo.RedPacketReceivedRecords
import com.ixtavan.tata.message.data.vo.RedPacketRecordsExtra

import io.reactivex.Observable

interface IRedPacketApiRepository {
    fun calculation(bean: RedPacketCalculationRequest): Observable<RedPacketCalculation>

    fun getMaxInfo(): Observable<RedPacketMaxInfo>

    fun createRedPacket(bean: RedPacketCreateRequest): Observable<RedPacketCreateBean>
    fun getGiftInfoAndStatus(request: RedPacketInfoRequest): Observable<RedPacketInfo>
    /**
     * Team and p2p details take the same request and emit the same RedPacketDetailData, so the
     * caller picks the method by conversation kind.
     */
    fun getTeamGiftInfoDetails(request: RedPacketInfoRequest): Observable<RedPacketDetailData>
    fun getP2pGiftInfoDetails(request: RedPacketInfoRequest): Observable<RedPacketDetailData>
    fun grabGift(request: RedPacketInfoRequest): Observable<RedPacketGrabResult>

    fun checkGiftStatus(request: RedPacketInfoRequest): Observable<RedPacketCheckStatusBean>
    fun getGiftRecord(request: GetRedPacketRecordsRequest): Observable<RedPacketReceivedRecords>
    fun getPayGiftRecord(request: GetRedPacketRecordsRequest): Observable<RedPacketPayRecords>
    /**
     * getPaySumMoneyAndCount and getGiftRecordExtra take no arguments, unlike the two record
     * queries above, which need a GetRedPacketRecordsRequest.
     */
    fun getPaySumMoneyAndCount(): Observable<GetPaySumMoneyAndCount>
    fun getGiftRecordExtra(): Observable<RedPacketRecordsExtra>

    fun getRedPacketType(request: GetTeamAttributeRequest): Observable<List<RedPacketTypeData>>

    fun getRedPacketCovers(request: RedPacketCoverRequest): Observable<List<RedPacketCover>>
}
