/*
 * Forwards red packet record queries to the repository. Received and paid record queries take a
 * GetRedPacketRecordsRequest, while the paid totals and the received-records extra take no
 * arguments. Each call returns the repository's Observable unchanged.
 */
package com.netease.nim.demo.redpacket.viewmodel

import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.message.data.repo.IRedPacketApiRepository
import com.ixtavan.tata.message.data.vo.GetPaySumMoneyAndCount
import com.ixtavan.tata.message.data.vo.GetRedPacketRecordsRequest
import com.ixtavan.tata.message.data.vo.RedPacketPayRecords
import com.ixtavan.tata.message.data.vo.RedPacketReceivedRecords
import com.ixtavan.tata.message.data.vo.RedPacketRecordsExtra

import io.reactivex.Observable

class RedPacketRecordsViewModel(private val redPacketApiRepository: IRedPacketApiRepository) : BaseViewModel() {
    fun getGiftRecord(request: GetRedPacketRecordsRequest): Observable<RedPacketReceivedRecords> =
            redPacketApiRepository.getGiftRecord(request)

    fun getPayGiftRecord(request: GetRedPacketRecordsRequest): Observable<RedPacketPayRecords> =
            redPacketApiRepository.getPayGiftRecord(request)

    fun getPaySumMoneyAndCount(): Observable<GetPaySumMoneyAndCount> =
            redPacketApiRepository.getPaySumMoneyAndCount()

    /**
     * A getter, not a stored value, so every read calls the repository again and yields a fresh
     * Observable.
     */
    val giftRecordExtra: Observable<RedPacketRecordsExtra>
        get() = redPacketApiRepository.getGiftRecordExtra()
}
