/*
 * Implements RecentContact with no message behind it. Only the contact id, session type and tag
 * hold real values. The other getters return an empty string, zero, null, or the fixed values text
 * and success, and setters other than setTag do nothing. Time and unread count are both 0.
 */
package com.ixtavan.tata.message.session

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact

//自己构建一个没有对方消息的RecentContact，作为SessionGroupItem展示时的壳体
class SessionGroupEmptyRecentContact(private val mContactId: String?, private val mContactSessionType: SessionTypeEnum) :RecentContact{

    var sessionTag : Long = 0 //标记会话

    override fun getContactId(): String {
        // A null contact id comes back as an empty string, so callers never receive null here.
        return mContactId?: ""
    }
    override fun getSessionType(): SessionTypeEnum? {
        return mContactSessionType
    }
    override fun getContent(): String {
        return ""
    }
    override fun getTag(): Long {
        return sessionTag
    }
    override fun setTag(tag: Long) {
        // setTag is the only setter that keeps its value, in sessionTag, which getTag returns.
        sessionTag = tag
    }
    override fun getFromAccount(): String {
        return ""
    }
    override fun getFromNick(): String {
        return ""
    }
    override fun getRecentMessageId(): String {
        return ""
    }
    override fun getMsgType(): MsgTypeEnum? {
        return MsgTypeEnum.text
    }
    override fun getMsgStatus(): MsgStatusEnum? {
        return MsgStatusEnum.success
    }
    override fun setMsgStatus(msgStatus: MsgStatusEnum?) {

    }
    override fun getAttachment(): MsgAttachment? {
        return null
    }
    override fun getExtension(): MutableMap<String, Any?>? {
        return null
    }
    override fun setExtension(extension: MutableMap<String, Any?>?) {

    }
    override fun getTime(): Long {
        return 0
    }
    override fun getUnreadCount(): Int {
        return 0
    }

    //必须实现的方法，返回false
    override fun setLastMsg(msg: IMMessage?): Boolean {
        // Nothing is stored. Callers always get false.
        return false
    }

}
