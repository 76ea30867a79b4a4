/*
 * Fetches which members have and have not read a team message and exposes the result as LiveData.
 * getMsgAckInfo asks the IM SDK's TeamService, while getMsgAckInfoFromLingxi calls the backend
 * ReceiptDetailApi on the io scheduler and builds a TeamMsgAckInfo from its acks and noAcks on the
 * main thread. Both return a fresh LiveData at once and fill it later; after a failure or an empty
 * result nothing is ever set, so an observer gets no value.
 */
package com.netease.nim.demo.session.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixtavan.tata.library.http.BackendService
import com.ixtavan.tata.library.utils.Blog
import com.netease.nim.demo.team.receipt.ReceiptDetailApi
import com.netease.nim.demo.team.receipt.ReceiptDetailRequest
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo
import com.netease.nimlib.sdk.team.TeamService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * A team message's read/unread members: from the IM SDK, or from the backend for custom receipt teams.
 */
class AckModelRepository {

    fun getMsgAckInfo(message: IMMessage): LiveData<TeamMsgAckInfo> {
        val data = MutableLiveData<TeamMsgAckInfo>()
        NIMClient.getService(TeamService::class.java).fetchTeamMessageReceiptDetail(message)
            .setCallback(object : RequestCallbackWrapper<TeamMsgAckInfo>() {
                override fun onResult(code: Int, result: TeamMsgAckInfo?, exception: Throwable?) {
                    // postValue works from any thread; a null result is dropped whatever the code,
                    // so an error leaves the LiveData empty.
                    if (result != null) data.postValue(result)
                }
            })
        return data
    }

    fun getMsgAckInfoFromLingxi(message: IMMessage): LiveData<TeamMsgAckInfo> {
        val data = MutableLiveData<TeamMsgAckInfo>()
        BackendService.getInstance().createService(ReceiptDetailApi::class.java)
            .getReceiptDetail(ReceiptDetailRequest(message.sessionId, message.serverId.toString()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A response without data ends the callback and leaves the LiveData unset.
                val detail = it.data ?: return@subscribe
                // setValue is allowed here because observeOn moved delivery to the main thread;
                // the request used the server id, but the result is keyed by the message uuid.
                data.value = TeamMsgAckInfo(message.sessionId, message.uuid, detail.acks, detail.noAcks)
            }, {
                // Errors are only logged, so the LiveData stays empty.
                Blog.d("AckModelRepository", "getReceiptDetail: ${it.message}")
            })
        return data
    }
}
