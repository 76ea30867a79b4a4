/*
 * Exposes the red packet backend calls as RxJava observables. Each method forwards its argument to
 * a RedPacketApi proxy built by BackendService, applies ApiTransformer to the response stream, and
 * maps the wrapped response down to its data payload. The proxy and the shared instance are both
 * created lazily on first use, and the class holds no other state, so the methods can be called in
 * any order.
 */
package com.ixtavan.tata.message.data.repo

import com.ixtavan.tata.common.data.vo.GetTeamAttributeRequest
import com.ixtavan.tata.common.data.vo.RedPacketCover
import com.ixtavan.tata.common.data.vo.RedPacketCoverRequest
import com.ixtavan.tata.common.data.vo.RedPacketTypeData
import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.library.http.BackendService
import com.ixtavan.tata.message.data.api.RedPacketApi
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

class RedPacketApiRepository : IRedPacketApiRepository {


    /**
     * Built on first access rather than at construction. Kotlin's default lazy mode synchronizes
     * that first access, so concurrent first calls still produce a single proxy.
     */
    private val redPacketApi: RedPacketApi by lazy {
        BackendService.getInstance().createService(RedPacketApi::class.java)
    }

    companion object {
        /**
         * The shared instance is typed as the interface, so callers depend only on
         * IRedPacketApiRepository. It is created once, when first read.
         */
        val instance: IRedPacketApiRepository by lazy {
            RedPacketApiRepository()
        }
    }

    /**
     * The grab and info lookups pass false to ApiTransformer, while every other method uses its
     * default argument. Under RxJava 2, a map that returns null emits a NullPointerException, so a
     * response with null data ends these streams in onError.
     */
    override fun grabGift(request: RedPacketInfoRequest): Observable<RedPacketGrabResult> {
        return redPacketApi.grabGift(request)
            .compose(ApiTransformer(false))
            .map { it.data }
    }

    override fun getGiftInfoAndStatus(request: RedPacketInfoRequest): Observable<RedPacketInfo> {
        return redPacketApi.getGiftInfoAndStatus(request)
            .compose(ApiTransformer(false))
            .map { it.data }
    }

    /**
     * The team and p2p detail lookups take the same request type and return the same result type;
     * only the endpoint they call differs.
     */
    override fun getTeamGiftInfoDetails(request: RedPacketInfoRequest): Observable<RedPacketDetailData> {
        return redPacketApi.getTeamGiftInfoDetails(request)
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun getP2pGiftInfoDetails(request: RedPacketInfoRequest): Observable<RedPacketDetailData> {
        return redPacketApi.getP2pGiftInfoDetails(request)
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun checkGiftStatus(request: RedPacketInfoRequest): Observable<RedPacketCheckStatusBean> {
        return redPacketApi.checkGiftStatus(request)
            .compose(ApiTransformer())
            .map { it.data }
    }

    /**
     * Takes no request, so the call carries no caller-supplied parameters.
     */
    override fun getMaxInfo(): Observable<RedPacketMaxInfo> {
        return redPacketApi.getMaxInfo()
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun calculation(bean: RedPacketCalculationRequest): Observable<RedPacketCalculation> {
        return redPacketApi.calculation(bean)
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun createRedPacket(bean: RedPacketCreateRequest): Observable<RedPacketCreateBean> {
        return redPacketApi.createRedPacket(bean)
            .compose(ApiTransformer())
            .map { it.data }
    }

    /**
     * Received and paid records take the same GetRedPacketRecordsRequest type but return different
     * record types.
     */
    override fun getGiftRecord(request: GetRedPacketRecordsRequest): Observable<RedPacketReceivedRecords> {
        return redPacketApi.getGiftRecord(request)
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun getPayGiftRecord(request: GetRedPacketRecordsRequest): Observable<RedPacketPayRecords> {
        return redPacketApi.getPayGiftRecord(request)
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun getPaySumMoneyAndCount(): Observable<GetPaySumMoneyAndCount> {
        return redPacketApi.getPaySumMoneyAndCount()
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun getGiftRecordExtra(): Observable<RedPacketRecordsExtra> {
        return redPacketApi.getGiftRecordExtra()
            .compose(ApiTransformer())
            .map { it.data }
    }

    /**
     * The covers are unwrapped from the details field of the payload rather than returned as the
     * payload itself.
     */
    override fun getRedPacketCovers(request: RedPacketCoverRequest): Observable<List<RedPacketCover>> {
        return redPacketApi.getRedPacketCovers(request)
            .compose(ApiTransformer())
            .map {
                // A null payload throws at this point, and subscribers receive that as an error
                // rather than an empty list.
                it.data!!.details
            }
    }

    override fun getRedPacketType(request: GetTeamAttributeRequest): Observable<List<RedPacketTypeData>> {
        return redPacketApi.getRedPacketType(request)
            .compose(ApiTransformer())
            .map {
                // Unlike the covers call, a null payload or a null list becomes an empty list.
                // Subscribers therefore get a list even when the response lacks data.
                it.data?.list ?: emptyList()
            }
    }
}
