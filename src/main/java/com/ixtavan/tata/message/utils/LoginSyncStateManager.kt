/*
 * Tracks two signals after login: the SDK finishing its login data sync, and the recent-contacts
 * list being loaded. Once both are set, it posts LoginSyncCompletedEvent on EventBus. init
 * registers the SDK observers: one for login sync status, and four for cloud sticky-top session
 * add, remove, update and sync events, which all forward to SessionConfigHelper. Two module-level
 * flags hold the shared state, and sync status changes only arrive after init has run. The object
 * also has helpers that query sticky-top sessions, pull remote history for all-members teams, and
 * fetch session groups from the repository.
 */
package com.ixtavan.tata.message.utils

import android.text.TextUtils
import com.ixtavan.tata.common.event.LoginSyncCompletedEvent
import com.ixtavan.tata.common.event.NotifyMainDataEvent
import com.ixtavan.tata.common.event.NotifyType
import com.ixtavan.tata.common.event.SessionGroupChangeEvent
import com.ixtavan.tata.common.utils.RockUtils
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.data.repo.ISessionGroupApiRepository
import com.ixtavan.tata.message.data.repo.SessionGroupApiRepository
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.msg.model.StickTopSessionInfo
import org.greenrobot.eventbus.EventBus

/**
 * 记录登录成功后是否同步完会话列表和消息状态
 */
object LoginSyncStateManager {

    private const val TAG = "LoginSyncStateManager"

    /**
     * The login sync flag is cleared when a new login sync begins, and the completed event needs
     * both, in either order.
     */
    private var isRecentContactsLoaded = false

    /**
     * Set on SYNC_COMPLETED and cleared on BEGIN_SYNC. isRecentContactsLoaded is never reset here,
     * so after the first contacts load, each later sync completion alone posts the event again.
     */
    private var isLoginSyncCompleted = false

    /**
     * Singleton repository; getAllSessionGroup is its only user in this object.
     */
    private val sessionGroupApiRepository: ISessionGroupApiRepository =
        SessionGroupApiRepository.INSTANCE

    /**
     * Sets the flag and checks straight away. If sync has already completed,
     * LoginSyncCompletedEvent is posted from inside this call.
     */
    fun setRecentContactsLoaded() {
        isRecentContactsLoaded = true
        checkStateToFetch()
    }

    /**
     * Whichever signal arrives second triggers the post. Until a new login sync begins, every
     * further call after both are set posts LoginSyncCompletedEvent again.
     */
    private fun checkStateToFetch() {
        Blog.i(TAG, "checkStateToFetch isRecentContactsLoaded=$isRecentContactsLoaded  isLoginSyncCompleted=$isLoginSyncCompleted isLoginSyncCdoNimSessionTopompleted=$isLoginSyncCompleted")
        if (isRecentContactsLoaded && isLoginSyncCompleted) {
            EventBus.getDefault().post(LoginSyncCompletedEvent())
            Blog.i(TAG, "post LoginSyncCompletedEvent")
        }
    }

    /**
     * Only delegates to SessionConfigHelper.queryStickTopSession; neither flag is read or changed
     * here.
     */
    fun loginSyncStateDataFetch(recentContacts: List<RecentContact>) {
        Blog.i(TAG, "LoginSyncStateFetch")

        //查询置顶会话
        SessionConfigHelper.queryStickTopSession(recentContacts)
    }

    /**
     * Example: contacts already loaded, then BEGIN_SYNC arrives (flag false, nothing posted), then
     * SYNC_COMPLETED arrives (flag true, event posted). Any other status is logged and ignored.
     */
    private val loginSyncStatusObserver = Observer<LoginSyncStatus> { status ->
        Blog.i(TAG, "数据同步状态 LoginSyncStatus=$status")
        // BEGIN_SYNC clears the sync flag; only SYNC_COMPLETED counts toward the completed
        // event.
        if (status == LoginSyncStatus.BEGIN_SYNC) {
            isLoginSyncCompleted = false
        }
        if (status == LoginSyncStatus.SYNC_COMPLETED) {
            isLoginSyncCompleted = true
            checkStateToFetch()
        }
    }

    // -------- StickTopSession（置顶会话）云端事件监听 --------
    private val stickTopAddObserver: Observer<StickTopSessionInfo> = Observer { info ->
        val effectiveTop = SessionConfigHelper.isEffectiveTop(info)
        Blog.i(TAG, "[StickTop] observe onAdd sessionId=${info?.sessionId} ext=${info?.ext} effective=$effectiveTop")
        // info 为空直接忽略；非空则交给统一入口处理
        if (info != null) {
            // The effective flag comes from SessionConfigHelper.isEffectiveTop, not a fixed true,
            // so an added entry can still be applied as not on top. isEffectiveTop is called
            // before the null check, so it receives null infos too.
            SessionConfigHelper.applyStickTopChange(info.sessionId, info.sessionType, effectiveTop)
        }
    }

    private val stickTopRemoveObserver: Observer<StickTopSessionInfo> = Observer { info ->
        Blog.i(TAG, "[StickTop] observe onRemove sessionId=${info?.sessionId}")
        // 移除置顶：明确 effective=false
        if (info != null) {
            // Removal always applies false, whatever the entry's ext holds.
            SessionConfigHelper.applyStickTopChange(info.sessionId, info.sessionType, false)
        }
    }

    private val stickTopUpdateObserver: Observer<StickTopSessionInfo> = Observer { info ->
        val effectiveTop = SessionConfigHelper.isEffectiveTop(info)
        Blog.i(TAG, "[StickTop] observe onUpdate sessionId=${info?.sessionId} ext=${info?.ext} effective=$effectiveTop")
        if (info != null) {
            // Updates take the same path as adds, so a change in ext can turn the top state on or
            // off.
            SessionConfigHelper.applyStickTopChange(info.sessionId, info.sessionType, effectiveTop)
        }
    }

    private val stickTopSyncObserver: Observer<List<StickTopSessionInfo>> = Observer { list ->
        Blog.i(TAG, "[StickTop] observe onSync size=${list?.size} list=${list?.joinToString { "${it.sessionId}(ext=${it.ext})" }}")
        // A null list is replaced with an empty list, so applyStickTopSync always gets a non-null
        // argument.
        SessionConfigHelper.applyStickTopSync(list ?: emptyList())
    }

    @JvmStatic
    fun init() {
        // Login sync status feeds loginSyncStatusObserver, which drives isLoginSyncCompleted.
        NIMClient.getService(AuthServiceObserver::class.java)
            .observeLoginSyncDataStatus(loginSyncStatusObserver, true)

        // 注册置顶会话 4 个云端事件观察者（add / remove / update / sync）
        NIMClient.getService(MsgServiceObserve::class.java).let {
            it.observeAddStickTopSession(stickTopAddObserver, true)
            it.observeRemoveStickTopSession(stickTopRemoveObserver, true)
            it.observeUpdateStickTopSession(stickTopUpdateObserver, true)
            it.observeSyncStickTopSession(stickTopSyncObserver, true)
        }

        Blog.i(TAG, "[StickTop] registered 4 observers (add/remove/update/sync)")
    }

    /**
     * 检查是否需要拉取全员群的消息
     */
    private fun fetchGoTuTeamMsg(items: List<RecentContact>) {
        // Each contact is checked on its own: it must be an all-members team, and
        // RockUtils.getGoTuTeamFetchTag() must equal "1". TextUtils.equals returns false for a
        // null tag, so no pull happens then. The tag is read again for every item.
        for (item in items) {
            if (MessageHelper.isAllMembersTeam(item.getContactId()) && TextUtils.equals(
                    RockUtils.getGoTuTeamFetchTag(),
                    "1"
                )
            ) {
                //检查到有全员群，并且需要拉取一下
                pullGoTuTeamRemoteMsg(item);
            }
        }
    }

    /**
     * Pulls one page of remote team history for the contact and saves it locally, then may rebuild
     * the recent contact entry.
     */
    private fun pullGoTuTeamRemoteMsg(item: RecentContact) {
        Blog.i(TAG, "MessageLoader-ex pullGoTuTeamMsg")
        // Only these six message types are requested. The query is anchored on an empty team
        // message with time 0 and runs in the QUERY_OLD direction. Page size comes from the UIKit
        // options' messageCountLoadOnce.
        val types = arrayOf(
            MsgTypeEnum.text,
            MsgTypeEnum.image,
            MsgTypeEnum.audio,
            MsgTypeEnum.video,
            MsgTypeEnum.file,
            MsgTypeEnum.custom
        )
        //通过pullMessageHistoryExType，最后一个参数设置为true, 实现保存远程历史消息到本地
        NIMClient.getService(MsgService::class.java).pullMessageHistoryExType(
            MessageBuilder.createEmptyMessage(
                item.getContactId(),
                SessionTypeEnum.Team,
                0
            ), 0, NimUIKitImpl.getOptions().messageCountLoadOnce, QueryDirectionEnum.QUERY_OLD,
            types, true
        )
            .setCallback(object : RequestCallbackWrapper<MutableList<IMMessage>?>() {
                override fun onResult(
                    code: Int,
                    msgs: MutableList<IMMessage>?,
                    throwable: Throwable?
                ) {
                    Blog.i(TAG, "MessageLoader-ex 同步全员群云端历史消息 code=${code}")
                    // A non-success code or an empty result is only logged; no tag, contact or
                    // event is updated.
                    if (code == ResponseCode.RES_SUCCESS.toInt()) {
                        if (msgs?.isNotEmpty() == true) {
                            //最旧的消息
                            val oldest: IMMessage = msgs.last()
                            Blog.i(
                                TAG,
                                "MessageLoader-ex 更新全员群${item.contactId}可信时间戳time="+oldest.time
                            )
                            // The oldest pulled message is passed to updateRoamMsgHasMoreTag,
                            // anchoring the SDK's roaming "has more" marker at the start of what
                            // was just saved.
                            NIMClient.getService(MsgService::class.java)
                                .updateRoamMsgHasMoreTag(oldest)
                            val newest: IMMessage = msgs.first()
                            // 如果是最新消息，则更新最近联系人列表
                            if (newest.time > item.time) {
                                Blog.i(
                                    TAG,
                                    "MessageLoader-ex 更新全员群" + item.getContactId()
                                            + " lastMsg content=" + newest.getContent() + " serverId=" + newest.serverId
                                )
                                GoTuTeamRecentManager.createGoTuRecentContact(newest, item);
                                EventBus.getDefault().post(
                                    NotifyMainDataEvent(NotifyType.SESSION_GROUP)
                                )
                            }
                        }
                    }
                }
            })
    }

    fun getAllSessionGroup(items: List<RecentContact>){
        sessionGroupApiRepository.getSessionGroup().ioToMain()
            .subscribe({
                SessionGroupHelper.fetchTodoSession(it, items)
                SessionGroupHelper.saveSessionGroup(it)
                EventBus.getDefault().post(SessionGroupChangeEvent(0))
            }, {
                Blog.i(TAG, "getSessionGroup failed:" + it.message)
                it.printStackTrace()
            })
    }
}
