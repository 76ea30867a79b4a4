package com.netease.nim.demo.session.redpacket

import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.message.data.repo.IRedPacketApiRepository
import com.ixtavan.tata.message.data.vo.RedPacketGrabResult
import com.ixtavan.tata.message.data.vo.RedPacketInfoRequest
import io.reactivex.Observable

/**
 * The open-red-packet dialog's model, built by [RedPacketDialogViewModelFactory] from the red packet repository.
 */
class RedPacketDialogViewModel(private val repo: IRedPacketApiRepository) : BaseViewModel() {

    fun grabGift(number: Long): Observable<RedPacketGrabResult> = repo.grabGift(RedPacketInfoRequest(number))
}
