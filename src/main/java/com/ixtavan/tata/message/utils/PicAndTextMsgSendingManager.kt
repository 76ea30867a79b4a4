/*
 * Keeps one process-wide list of uuids of picture-and-text messages being sent: record appends,
 * remove drops a single occurrence, and the check tests membership, so a uuid recorded twice needs
 * two removes.
 */
package com.ixtavan.tata.message.utils

import kotlin.jvm.JvmStatic

/**
 * 图文消息发送中管理器
 */
object PicAndTextMsgSendingManager {

    private val picAndTextMsgSendingList: MutableList<String> = mutableListOf()

    @JvmStatic
    fun recordPicAndTextMsgSendingState(uuid: String) {
        picAndTextMsgSendingList.add(uuid)
    }

    @JvmStatic
    fun removePicAndTextMsgSendingState(uuid: String) {
        picAndTextMsgSendingList.remove(uuid)
    }

    @JvmStatic
    fun isPicAndTextMsgSending(uuid: String): Boolean {
        return picAndTextMsgSendingList.contains(uuid)
    }

}
