package com.netease.nim.demo.session.redpacket

import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.message.data.repo.IRedPacketApiRepository
import com.ixtavan.tata.message.data.vo.RedPacketDetailData
import com.ixtavan.tata.message.data.vo.RedPacketInfoRequest
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import io.reactivex.Observable

class RedPacketDetailViewModel(private val repo: IRedPacketApiRepository) : BaseViewModel() {

    /**
     * A P2P red packet's detail comes from the P2P call, any other session's from the team call.
     */
    fun getGiftInfoDetails(number: Long, sessionType: Int): Observable<RedPacketDetailData> {
        val request = RedPacketInfoRequest(number)
        return if (sessionType == SessionTypeEnum.P2P.value) {
            repo.getP2pGiftInfoDetails(request)
        } else {
            repo.getTeamGiftInfoDetails(request)
        }
    }
}
