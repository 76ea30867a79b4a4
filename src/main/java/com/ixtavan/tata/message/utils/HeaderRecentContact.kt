/*
 * A fixed placeholder RecentContact. Its id, sender, nick, message id and content all equal
 * CONTACT_ID, its type is tip, it has no session type and no unread messages, and its time and tag
 * are both Long.MAX_VALUE. Every setter discards its input, so every instance reads the same.
 */
package com.ixtavan.tata.message.utils

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact

class HeaderRecentContact : RecentContact {
    override fun getContactId() = CONTACT_ID
    override fun getFromAccount() = CONTACT_ID
    override fun getFromNick() = CONTACT_ID
    override fun getSessionType() = SessionTypeEnum.None
    override fun getRecentMessageId() = CONTACT_ID
    override fun getMsgType() = MsgTypeEnum.tip
    override fun getMsgStatus() = MsgStatusEnum.success
    override fun setMsgStatus(status: MsgStatusEnum?) {}
    override fun getContent() = CONTACT_ID
    override fun getExtension(): MutableMap<String, Any> = mutableMapOf()
    override fun setExtension(extension: MutableMap<String, Any>?) {}
    override fun getAttachment() = MsgAttachment { "{}" }
    /**
     * No tag or timestamp can exceed Long.MAX_VALUE, so a descending sort on either value puts
     * this entry at or before every real contact.
     */
    override fun getTag(): Long = Long.MAX_VALUE
    override fun setTag(tag: Long) {}
    override fun getTime(): Long = Long.MAX_VALUE
    override fun getUnreadCount(): Int = 0
    /**
     * Reports success without storing the message.
     */
    override fun setLastMsg(lastMsg: IMMessage?) = true

    companion object {
        const val CONTACT_ID = "LocalRecentContactHeaderRecentContact"
    }
}
