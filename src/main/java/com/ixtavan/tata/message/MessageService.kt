package com.ixtavan.tata.message

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.MessageReceipt
import com.netease.nimlib.sdk.msg.model.RecentContact

/**
 * 消息模块对 SDK 消息监听的统一入口：最近会话、消息状态、会话删除、已读回执、收到消息
 */
class MessageService private constructor() {

    private val observe: MsgServiceObserve
        get() = NIMClient.getService(MsgServiceObserve::class.java)

    fun observeRecentContact(observer: Observer<List<RecentContact>>, register: Boolean) =
        observe.observeRecentContact(observer, register)

    fun observeMsgStatus(observer: Observer<IMMessage>, register: Boolean) =
        observe.observeMsgStatus(observer, register)

    fun observeRecentContactDeleted(observer: Observer<RecentContact>, register: Boolean) =
        observe.observeRecentContactDeleted(observer, register)

    /** 点对点已读回执 */
    fun observeMessageReceipt(observer: Observer<List<MessageReceipt>>, register: Boolean) =
        observe.observeMessageReceipt(observer, register)

    fun observeReceiveMessage(observer: Observer<List<IMMessage>>, register: Boolean) =
        observe.observeReceiveMessage(observer, register)

    companion object {
        private val sInstance by lazy { MessageService() }

        @JvmStatic
        fun getInstance(): MessageService = sInstance
    }
}
