/*
 * Represents the do-not-disturb drawer as one RecentContact by passing most getters through to the
 * wrapped last contact, with fixed defaults when that contact is null. The drawer has its own
 * constant contact id, while the wrapped session's id is exposed through lastContactID.
 * prefixTitle uses that id to look up a user or team name, which labels the drawer's preview text.
 */
package com.ixtavan.tata.message.session

import com.netease.nim.uikit.business.team.helper.TeamHelper
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact

/**
 * Drawer entry for "do not disturb" sessions, mirroring the last recent contact.
 */
class NotDisturbDrawerRecentContact(
        private var lastRecentContact: RecentContact?,
        var showUnreadIndicator: Boolean = false
) : RecentContact  {

    /**
     * This constant id keeps the drawer separate from the wrapped session, so code that needs the
     * real session id must read lastContactID instead.
     */
    override fun getContactId(): String = "-1"

    override fun getFromAccount(): String = lastRecentContact?.fromAccount ?: ""

    override fun getFromNick(): String = lastRecentContact?.fromNick ?: ""

    /**
     * With no wrapped contact this falls back to P2P, so prefixTitle then takes the user-name
     * branch with an empty id.
     */
    override fun getSessionType(): SessionTypeEnum = lastRecentContact?.sessionType ?: SessionTypeEnum.P2P

    override fun getRecentMessageId(): String = lastRecentContact?.recentMessageId ?: ""

    override fun getMsgType(): MsgTypeEnum = lastRecentContact?.msgType ?: MsgTypeEnum.undef

    override fun getMsgStatus(): MsgStatusEnum = lastRecentContact?.msgStatus ?: MsgStatusEnum.success

    override fun setMsgStatus(msgStatus: MsgStatusEnum?) {
        lastRecentContact?.setMsgStatus(msgStatus)
    }

    override fun getUnreadCount(): Int = lastRecentContact?.unreadCount ?: 0

    override fun getContent(): String = lastRecentContact?.content ?: ""

    override fun getTime(): Long = lastRecentContact?.time ?: 0L

    /**
     * Tag and extension writes are dropped and getTag always returns 0, so nothing set here is
     * kept, although extension reads still come from the wrapped contact.
     */
    override fun setTag(tag: Long) {}

    override fun getTag(): Long = 0

    override fun getAttachment(): MsgAttachment? = lastRecentContact?.attachment

    override fun getExtension(): MutableMap<String, Any>? = lastRecentContact?.extension

    override fun setExtension(extension: MutableMap<String, Any>?) {}

    /**
     * Returns false when there is no wrapped contact, otherwise whatever the wrapped contact
     * reports.
     */
    override fun setLastMsg(message: IMMessage?): Boolean = lastRecentContact?.setLastMsg(message) ?: false

    val lastContactID: String
        get() = lastRecentContact?.contactId ?: ""

    val prefixTitle : String //显示前缀
        get() {
            // The branch follows the wrapped session type: a Team session gives the team name
            // followed by a full-width colon, and any type other than P2P or Team gives just the
            // colon.
            return when (sessionType) {
                SessionTypeEnum.P2P -> {
                    UserInfoHelper.getUserNameEx(lastContactID) + "："
                }
                SessionTypeEnum.Team -> {
                    TeamHelper.getTeamName(lastContactID) + "："
                }
                else -> "："
            }

        }
}
