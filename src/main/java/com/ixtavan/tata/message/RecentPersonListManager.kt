/*
 * Builds the list of recent chats by asking the NIM message service for recent contacts and
 * turning each kept contact into a RecentPersonBean. Contacts go through MessageUtils.sortContacts
 * first, and the list keeps that order. They are then split by session type: one-to-one contacts
 * go through the P2P builder and its filters, and teams go through the team builder. Any contact
 * whose builder returns null is dropped. The finished list is handed to a RecentChatDataCallBack.
 * Errors and null results from the service go to onFail instead.
 */
package com.ixtavan.tata.message

import com.ixtavan.tata.common.data.RecentPersonBean
import com.ixtavan.tata.common.data.RecentType
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.ixtavan.tata.message.utils.MessageUtils
import com.ixtavan.tata.message.utils.SessionConfigHelper
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.team.helper.TeamHelper
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nim.uikit.common.CommonUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact

object RecentPersonListManager {
    /**
     * Lives for the whole process as part of the object; clearRecentPersonList empties this same
     * instance in place, so any holder of the reference sees it empty.
     */
    var recentPersonList  = ArrayList<RecentPersonBean>()

    fun clearRecentPersonList() {
        recentPersonList.clear()
    }
    fun getRecentChatDataFromSdk(isIncludeServiceNum: Boolean, includeFileTransfer:Boolean = false, callback: RecentChatDataCallBack) {
        // A fresh list per call, filled only inside the SDK callback, so two overlapping queries
        // never mix their results.
        var list = ArrayList<RecentPersonBean>()
        NIMClient.getService(MsgService::class.java).queryRecentContacts()
            .setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
                override fun onResult(
                    code: Int,
                    result: List<RecentContact>?,
                    exception: Throwable?
                ) {
                    // A non-success code or a null result both go to onFail, whose message may be
                    // null when no exception came with the code.
                    if (code == ResponseCode.RES_SUCCESS.toInt() && result != null) {
                        val sortedContacts = MessageUtils.sortContacts(result)
                        sortedContacts.forEach {
                            // Only P2P and Team sessions produce entries; any other session type
                            // is logged and skipped, not reported as a failure.
                            when (it.sessionType) {
                                SessionTypeEnum.P2P -> {
                                    createRecentP2PBean(it, isIncludeServiceNum, includeFileTransfer)?.let { recentPersonBean ->
                                        list.add(recentPersonBean)
                                    }
                                }
                                SessionTypeEnum.Team -> {
                                    createRecentTeamBean(it)?.let { recentTeamBean ->
                                        list.add(recentTeamBean)
                                    }
                                }
                                else -> { Blog.e("RecentPersonListManager", "RecentPersonListManager error! recentContact.sessionType" + it.sessionType) }
                            }
                        }
                        callback.onSuccess(list)
                    } else {
                        // Nothing is partly delivered on failure: onSuccess and onFail are
                        // exclusive for one query.
                        callback.onFail(exception?.message)
                    }
                }
            })
    }

    private fun isNotResignationAndFriendship(
        recentContact: RecentContact,
        sessionListBean: SessionListBean
    ): Boolean {
        // Short-circuits, so the friendship lookup runs only for accounts not marked as resigned;
        // both conditions must hold to keep the contact.
        return !UserInfoHelper.isUserResignationByAccount(recentContact.contactId)
                && UserInfoHelper.isFriendship(
            recentContact.contactId,
            sessionListBean.companyType,
            sessionListBean.companyId,
            sessionListBean.displayNumber
        )
    }

    /**
     * Returns null when the user info is missing or not a SessionListBean. A non-person account
     * must also pass one of the two opt-in checks. Every kept account, person or not, must also
     * pass the resignation and friendship test. Example: with isIncludeServiceNum false and
     * includeFileTransfer true, a service number that is not the file transfer helper returns
     * null.
     */
    private fun createRecentP2PBean(recentContact: RecentContact, isIncludeServiceNum: Boolean, includeFileTransfer:Boolean): RecentPersonBean? {

        (NimUIKit.getUserInfoProvider().getUserInfo(recentContact.contactId) as? SessionListBean)?.let { person ->

            //是否创建服务号或者小助手
            if(!person.isPerson){
                if(!createServiceNumberOrNot(isIncludeServiceNum, person) && !createFileTransferOrNot(includeFileTransfer, person)) return null
            }

            if (isNotResignationAndFriendship(recentContact, person)) {
                return createRecentPerson(recentContact, person)
            }
            return null
        }
        return null
    }

    /**
     * True only when the caller opted in, the account is a system number, and its imCode is the
     * file transfer helper.
     */
    private fun createFileTransferOrNot(includeFileTransfer: Boolean, person: SessionListBean) = includeFileTransfer && person.isSystemNum && SessionHelper.isFileTransferHelper(person.imCode)

    private fun createServiceNumberOrNot(isIncludeServiceNum: Boolean, person: SessionListBean) = isIncludeServiceNum && person.isServiceNum

    /**
     * The flag argument is whether RECENT_TAG_STICKY is set on the contact.
     */
    private fun createRecentPerson(recentContact: RecentContact,person: SessionListBean): RecentPersonBean {
        return RecentPersonBean(
            recentContact.contactId,
            person.name,
            person.avatar,
            RecentType.P2P,
            person.departmentPathName,
            person.displayNumber,
            CommonUtil.isTagSet(
                recentContact,
                SessionConfigHelper.RECENT_TAG_STICKY
            ),
            companyId = person.companyId,
            companyType = person.companyType,
            companyShortName = person.companyShortName
        )
    }

    /**
     * Returns null when the team provider has no team for the id or when isMyTeam is false.
     * Missing name or icon become empty strings, and the department and display number slots are
     * null for teams.
     */
    private fun createRecentTeamBean(recentContact: RecentContact): RecentPersonBean?{
        (NimUIKit.getTeamProvider().getTeamById(recentContact.contactId))?.run {
            if(isMyTeam){
                return RecentPersonBean(
                    recentContact.contactId,
                    name?:"",
                    icon?:"",
                    RecentType.Team,
                    null,
                    null,
                    CommonUtil.isTagSet(
                        recentContact,
                        SessionConfigHelper.RECENT_TAG_STICKY
                    ),
                    isOuterTeam = TeamHelper.isExternalTeam(recentContact.contactId)
                )
            }
            return null
        }
        return null
    }

    /**
     * Called exactly once per getRecentChatDataFromSdk call, from inside the SDK's result
     * callback.
     */
    interface RecentChatDataCallBack{
        fun onSuccess(data: List<RecentPersonBean>)
        fun onFail(error: String?)
    }
}
