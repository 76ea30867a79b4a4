package com.ixtavan.tata.message

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import io.reactivex.Observable

/**
 * 最近会话与消息记录，取自 SDK 的 MsgService
 */
class MessageRepository private constructor() : IMessageRepository {

    private val msgService: MsgService
        get() = NIMClient.getService(MsgService::class.java)

    override fun queryRecentContacts(): Observable<List<RecentContact>> =
        Observable.fromCallable { queryRecentContactsBlock() }

    fun queryRecentContactsBlock(): List<RecentContact> = msgService.queryRecentContactsBlock() ?: emptyList()

    override fun updateRecent(recent: RecentContact) = msgService.updateRecent(recent)

    override fun deleteRecentContact(recent: RecentContact) = msgService.deleteRecentContact(recent)

    override fun clearChattingHistory(recent: RecentContact) =
        msgService.clearChattingHistory(recent.contactId, recent.sessionType)

    override fun queryMessageListByUuidBlock(uuid: List<String>): List<IMMessage> =
        msgService.queryMessageListByUuidBlock(uuid) ?: emptyList()

    override fun queryRecentContacts(callbackWrapper: RequestCallback<List<RecentContact>>) {
        msgService.queryRecentContacts().setCallback(callbackWrapper)
    }

    companion object {
        private val sInstance by lazy { MessageRepository() }

        @JvmStatic
        fun getInstance(): MessageRepository = sInstance
    }
}
