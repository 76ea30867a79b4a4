/*
 * Routes taps on recent-contact rows: synthetic entries for the do-not-disturb drawer and the AI
 * assistant are handled first, and ordinary rows then open a chat according to their session type.
 * It also reports when the list has finished loading, leaves digest text to the list's defaults
 * and ignores unread-count changes.
 */
package com.ixtavan.tata.message

import android.app.Activity

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.provider.IImToRnProvider
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.message.session.NotDisturbDrawerRecentContact
import com.ixtavan.tata.message.utils.AiRecentContact
import com.ixtavan.tata.message.utils.LoginSyncStateManager
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.uikit.business.recent.RecentContactsCallback
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact

class CustomRecentContactsCallback(var activity: Activity) : RecentContactsCallback {

    override fun onRecentContactsLoaded() {
        Blog.d("CustomRecentContactsCallback", "最近联系人列表加载完毕")
        // Records the load in LoginSyncStateManager so that code tracking login sync can see that
        // the recent list is ready.
        LoginSyncStateManager.setRecentContactsLoaded()
    }

    /**
     * Returning null supplies no custom digest for tip messages.
     */
    override fun getDigestOfTipMsg(recent: RecentContact): String? {
        return null
    }

    /**
     * Returning null gives attachments no custom digest either.
     */
    override fun getDigestOfAttachment(recentContact: RecentContact, attachment: MsgAttachment): String? {
        return null
    }

    override fun onItemClick(recent: RecentContact) {
        // These type checks must come before the sessionType switch, because these entries open
        // their own screens rather than a chat session.
        if (recent is NotDisturbDrawerRecentContact) {
            SessionHelper.startNotDisturbDrawer(activity)
            return
        } else if (recent is AiRecentContact) {
            val aiUrl = recent.getJumpUrl()
            // The AI entry's jump URL is handed over through the "/app/imToRn" provider, which is
            // looked up from ARouter on each tap.
            val iip = ARouter.getInstance().build("/app/imToRn").navigation() as IImToRnProvider

            iip.sendImToCustomRouteEvent(aiUrl,0)
            return
        }
        // Session types other than P2P, Team and SUPER_TEAM do nothing when tapped.
        when (recent.sessionType) {
            SessionTypeEnum.P2P -> {
                SessionHelper.startP2PSession(activity, recent.contactId)
            }
            SessionTypeEnum.Team -> {
                SessionHelper.startTeamSession(activity, recent.contactId)
            }
            SessionTypeEnum.SUPER_TEAM -> {
                // Super-team rows open nothing and only show a toast.
                ToastUtils.showToast(activity, "超大群开发者按需实现")
            }
            else -> {
            }
        }
    }

    /**
     * Unread totals are not acted on here.
     */
    override fun onUnreadCountChange(unreadCount: Int) {

    }
}
