/*
 * Exposes the red packet cover list by wrapping the gift type in a RedPacketCoverRequest and
 * returning the repository's Observable unchanged.
 */
package com.netease.nim.demo.redpacket.viewmodel

import com.ixtavan.tata.common.data.vo.RedPacketCover
import com.ixtavan.tata.common.data.vo.RedPacketCoverRequest
import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.message.data.repo.IRedPacketApiRepository

import io.reactivex.Observable

class RedPacketCoverViewModel(private val repo: IRedPacketApiRepository) : BaseViewModel() {
    fun getRedPacketCovers(giftType: Int): Observable<List<RedPacketCover>> {
        return repo.getRedPacketCovers(RedPacketCoverRequest(giftType))
    }
}
