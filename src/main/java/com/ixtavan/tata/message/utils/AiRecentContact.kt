/*
 * Adapts one AiMessage to the NIM RecentContact interface so it can be listed among recent
 * sessions as a P2P text contact. Most getters read straight from the wrapped message. Only
 * message status and tag are mutable, held in private fields. The extension and last-message
 * setters ignore their input, so the contact always reflects the AiMessage it was built with.
 */
package com.ixtavan.tata.message.utils

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact

class AiRecentContact(private val msg: AiMessage) : RecentContact {

    private var mMsgStatus: MsgStatusEnum = MsgStatusEnum.success
    private var mTag: Long = 0
    companion object {
        /**
         * Prefix that getContactId extends with masterId, so masterId 7 gives
         * "LocalRecentContactAiRecentContact7".
         */
        const val CONTACT_ID = "LocalRecentContact" + "AiRecentContact"
    }

    override fun getContactId(): String {
        return CONTACT_ID + msg.masterId
    }

    override fun getFromAccount(): String {
        return msg.masterId.toString()
    }

    override fun getFromNick(): String {
        return msg.nickName
    }

    override fun getSessionType(): SessionTypeEnum {
        return SessionTypeEnum.P2P
    }

    override fun getRecentMessageId(): String {
        return msg.messageId.toString()
    }

    override fun setExtension(extension: MutableMap<String?, Any?>?) {
    }

    override fun getMsgType(): MsgTypeEnum {
        return MsgTypeEnum.text
    }

    override fun getMsgStatus(): MsgStatusEnum {
        return mMsgStatus
    }

    /**
     * A null status is ignored, keeping the previous value, which starts as success.
     */
    override fun setMsgStatus(status: MsgStatusEnum?) {
        if (status != null) {
            mMsgStatus = status
        }
    }

    override fun getContent(): String {
        return msg.content
    }

    /**
     * Always reports true without storing the message.
     */
    override fun setLastMsg(message: IMMessage?) = true

    override fun getTime(): Long {
        return msg.messageTime
    }

    override fun getUnreadCount(): Int {
        return 0
    }

    override fun setTag(tag: Long) {
        mTag = tag
    }

    override fun getTag(): Long {
        return mTag
    }

    /**
     * Builds a fresh map on each call, so edits to the returned map are not kept.
     */
    override fun getExtension(): MutableMap<String, Any> {
        val ext = mutableMapOf<String, Any>()
        ext["avatar"] = msg.avatar
        ext["nickName"] = msg.nickName
        ext["jumpUrl"] = msg.jumpUrl
        return ext
    }

    fun getAvatar(): String {
        return msg.avatar
    }

    fun getNickName(): String {
        return msg.nickName
    }

    fun getJumpUrl(): String {
        return msg.jumpUrl
    }

    /**
     * Returns a new attachment whose serialization is always an empty JSON object.
     */
    override fun getAttachment(): MsgAttachment {
        return MsgAttachment {
                "{}"
        }
    }

}
