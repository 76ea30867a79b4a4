/*
 * Keeps the sticky-top and do-not-disturb tags on NIM recent contacts in line with the app
 * server's session config and the SDK's cloud stick-top list, and sends user toggles back to both.
 * The sync paths key local recents by contactId and compare them with the remote data. Local
 * entries are tagged or untagged through CommonUtil. Remote-only entries first get an empty recent
 * created for them. Each changed recent is saved with updateRecent, and one debounced main-thread
 * runnable then posts NotifyMainDataEvent. Other methods fetch consultation, IM-init and blacklist
 * status for the session list.
 */
package com.ixtavan.tata.message.utils

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.event.NotifyMainDataEvent
import com.ixtavan.tata.common.event.NotifyType
import com.ixtavan.tata.common.event.RefreshTabEvent
import com.ixtavan.tata.common.event.SessionQuestionStatusResponseEvent
import com.ixtavan.tata.common.provider.IImToRnProvider
import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.library.AppExecutors
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.data.repo.ISessionApiRepository
import com.ixtavan.tata.message.data.repo.SessionApiRepository
import com.ixtavan.tata.message.data.vo.SessionConfig
import com.ixtavan.tata.message.data.vo.SessionTopRequest
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.common.CommonUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.msg.model.StickTopSessionInfo
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum
import com.netease.nimlib.sdk.team.model.Team
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import utils.DefaultUtils
import utils.data.UserBlockStatus

object SessionConfigHelper {
    /**
     * Shared repository for the app server's session-config, top and not-disturb endpoints, used
     * by the RxJava request paths below.
     */
    private val sessionApiRepository: ISessionApiRepository = SessionApiRepository.getInstance()
    /**
     * Bound to the main looper, so the debounced NotifyRunnable always runs on the main thread,
     * even when sendNotifyEvent is called from executor or io threads.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * The same instance is passed to removeCallbacks and postDelayed; a new Runnable per call
     * would not cancel the pending one, and the debounce would break.
     */
    private val notifyRunnable: NotifyRunnable = NotifyRunnable()
    const val TAG = "SessionConfigHelper"

    /**
     * Fetches the server config map, which is observed on main, and then calls
     * handleSessionConfig, which moves the tag work onto the networkIO executor. Errors are only
     * logged, so local tags stay as they were.
     */
    fun getSessionConfig(recentContacts: List<RecentContact>) {
        sessionApiRepository.getSessionConfig().ioToMain().subscribe({ sessionConfigMap ->
            val recentContactMap = hashMapOf<String, RecentContact>()
            // Keyed by contactId. If two recents share a contactId, the later one in the list wins
            // and the earlier one is not synced.
            for (recentContact in recentContacts) {
                recentContactMap[recentContact.contactId] = recentContact
            }
            // The first map holds server configs and the second holds local recents.
            // handleSessionConfig walks the local map first and the server-only keys second.
            handleSessionConfig(sessionConfigMap, recentContactMap)
        }, {
            Blog.i(TAG, "getSessionConfig failed:${it.message}")
            it.printStackTrace()
        })
    }

    /**
     * Reports through the callback whether a P2P session is muted according to the server. When it
     * is, the local recent is also tagged RECENT_TAG_NOT_DISTURB. The callback runs on main once
     * per call unless compositeDisposable is disposed before the response arrives.
     */
    fun checkSessionNoDisturbing(
        contactId: String?,
        compositeDisposable: CompositeDisposable,
        checkNoDisturbInterface: ICheckSessionNoDisturbInterface?
    ) {
        // A null or empty id answers false at once, without a network request.
        if (TextUtils.isEmpty(contactId)) {
            checkNoDisturbInterface?.onSessionNoDisturb(false)
            return
        }

        val subscribe = sessionApiRepository.getSessionConfig().ioToMain().subscribe({ sessionConfigMap ->
            var isNoDisturb = false
            if (sessionConfigMap.containsKey(contactId)) {
                val sessionConfig = sessionConfigMap[contactId]
                if (sessionConfig != null) {
                    // Only a P2P config (type 1) with isNoDisturbing exactly 1 counts. A team
                    // config with isNoDisturbing 1 still reports false here.
                    if (sessionConfig.isNoDisturbing == 1 && isSessionP2P(sessionConfig)) {
                        isNoDisturb = true
                        val recentContact =
                            NIMClient.getService(MsgService::class.java)
                                .queryRecentContact(contactId!!, SessionTypeEnum.P2P)
                        if (recentContact != null) {
                            // The tagged recent is saved directly, without sendNotifyEvent, so no
                            // NotifyMainDataEvent is posted for this change.
                            CommonUtil.addTag(recentContact, RECENT_TAG_NOT_DISTURB)
                            NIMClient.getService(MsgService::class.java).updateRecent(
                                recentContact
                            )
                        } else {
                            Blog.d(TAG, "checkSessionNoDisturbing recentContact == null")
                        }
                    }
                }
            }
            // Reached for a missing key, a null config, a non-P2P config or a non-1 flag, all of
            // which report false.
            checkNoDisturbInterface?.onSessionNoDisturb(isNoDisturb)
        }, {
            Blog.e(TAG, "checkSessionNoDisturbing getSessionConfig failed:${it.message}")
            it.printStackTrace()
            // A request failure is treated as not muted, so the caller always gets an answer.
            checkNoDisturbInterface?.onSessionNoDisturb(false)
        })

        // Tying the subscription to the caller's CompositeDisposable lets the caller drop the
        // pending callback when its own lifecycle ends.
        subscribe.addTo(compositeDisposable)
    }

    /**
     * Applies server session configs to local recents on the networkIO executor and returns at
     * once. Two passes run in order: local recents are aligned first, then server-only sessions
     * are handled.
     */
    @JvmStatic
    fun handleSessionConfig(
        serverSessionConfigMap: HashMap<String, SessionConfig>,
        recentContactMap: HashMap<String, RecentContact>
    ) {
        // Both passes run inside one task, so the server-only pass always sees the local pass
        // already finished.
        AppExecutors.getInstance().networkIO().execute {
            Blog.d(
                TAG,
                "handleSessionConfig \n[serverSessionConfigMap]:${serverSessionConfigMap.size}\n[recentContactMap]:${recentContactMap.size}"
            )
            //处理本地会话数据
            traverseLocalSession(serverSessionConfigMap, recentContactMap)

            //取服务器比本地多的会话数据
            traverseServerData(serverSessionConfigMap, recentContactMap)
        }
    }

    /**
     * For each local contactId with a server config, applies that config's isTop and
     * isNoDisturbing. A contact with no server entry falls back to 0 for both, which removes stale
     * top and mute tags. For example, a recent tagged sticky whose id is absent from the server
     * map is untagged.
     */
    private fun traverseLocalSession(
        serverSessionConfigMap: HashMap<String, SessionConfig>,
        recentContactMap: HashMap<String, RecentContact>
    ) {
        Blog.d(TAG, "traverseLocalSession start===")
        val iterator: MutableIterator<String> = recentContactMap.keys.iterator()
        while (iterator.hasNext()) {
            val contactId = iterator.next()
            // A key present in the server map but mapped to null is only logged; neither tag is
            // changed for that contact.
            if (serverSessionConfigMap.containsKey(contactId)) {
                //key 匹配到本地会话数据
                val sessionConfig = serverSessionConfigMap[contactId]
                if (sessionConfig != null) {
                    //处理置顶本地数据
                    fetchSessionTopLocal(sessionConfig.isTop, recentContactMap[contactId])
                    //处理免打扰本地数据
                    fetchSessionNotDisturbLocal(
                        sessionConfig.isNoDisturbing,
                        recentContactMap[contactId]
                    )
                } else {
                    Blog.e(TAG, "traverseLocalSession sessionConfig is null! contactId:${contactId}")
                }
            } else if (recentContactMap.get(contactId) != null) {
                //兜底---处理置顶本地数据
                fetchSessionTopLocal(0, recentContactMap[contactId])
                //兜底---处理免打扰本地数据
                fetchSessionNotDisturbLocal(0, recentContactMap[contactId])
            } else {
                Blog.e(
                    TAG,
                    "traverseLocalSession recentContact is null! recentContact:${contactId}"
                )
            }
        }
        Blog.d(TAG, "traverseLocalSession end===")
    }

    /**
     * Only walks server keys that have no local recent. A server-only session that is not top
     * (isTop != 1) is skipped, so no recent is created just for a mute flag.
     */
    private fun traverseServerData(
        serverSessionConfigMap: HashMap<String, SessionConfig>,
        recentContactMap: HashMap<String, RecentContact>
    ) {
        Blog.d(TAG, "traverseServerData start===")
        for (contactId in serverSessionConfigMap.keys) {
            //不包含key，找到服务端比本地多的数据
            if (!recentContactMap.containsKey(contactId)) {
                val sessionConfig: SessionConfig? = serverSessionConfigMap[contactId]
                if (sessionConfig != null) {
                    // Server-only sessions that are top get an empty recent, so the top tag has a
                    // recent to live on.
                    if (isSessionTop(sessionConfig)) {
                        // type 1 maps to P2P, and any other type value is treated as a team
                        // session.
                        val sessionTypeEnum =
                            if (isSessionP2P(sessionConfig)) SessionTypeEnum.P2P else SessionTypeEnum.Team
                        // Creates the recent with the current time, then applies both flags from
                        // the same config. The mute tag is therefore set along with the top tag
                        // when isNoDisturbing is 1.
                        val recentContact =
                            NIMClient.getService(MsgService::class.java).createEmptyRecentContact(
                                contactId,
                                sessionTypeEnum, 0, System.currentTimeMillis(), true
                            )
                        //处理置顶本地数据
                        fetchSessionTopLocal(sessionConfig.isTop, recentContact)
                        //处理免打扰本地数据
                        fetchSessionNotDisturbLocal(sessionConfig.isNoDisturbing, recentContact)
                    }
                } else {
                    Blog.e(TAG, "traverseServerData sessionConfig is null! contactId:${contactId}")
                }
            }
        }
        Blog.d(TAG, "traverseServerData end===")
    }

    /**
     * Only the value 1 means top; 0, 2 or any other number means not top.
     */
    private fun isSessionTop(sessionConfig: SessionConfig): Boolean {
        return sessionConfig.isTop == 1
    }

    /**
     * Only type 1 is P2P; the callers treat every other value as a team session.
     */
    private fun isSessionP2P(sessionConfig: SessionConfig): Boolean {
        return sessionConfig.type == 1
    }

    /**
     * 本地最近会话置顶处理
     */
    @JvmStatic
    fun fetchSessionTopLocal(isTop: Int, recent: RecentContact?) {
        // Any isTop other than 1 is handled as "not top", including negative or unexpected values.
        val serverIsTop = isTop == 1
        if (recent != null) {
            // The local state comes from the sticky tag on the recent itself, not from any cached
            // list.
            val localIsTop = CommonUtil.isTagSet(recent, RECENT_TAG_STICKY)

            // Writes and notifies only when the server state and the local tag differ. Re-applying
            // the same state is a logged no-op, so repeated syncs do not trigger refresh events.
            if (serverIsTop) {
                if (!localIsTop) {
                    CommonUtil.addTag(recent, RECENT_TAG_STICKY)
                    Blog.i(
                        TAG,
                        "[StickTop] fetchSessionTopLocal ADD tag contactId=${recent.contactId}"
                    )
                    updateRecentAndNotify(recent)
                } else {
                    Blog.d(
                        TAG,
                        "[StickTop] fetchSessionTopLocal already top, skip contactId=${recent.contactId}"
                    )
                }
            } else {
                if (localIsTop) {
                    CommonUtil.removeTag(recent, RECENT_TAG_STICKY)
                    Blog.i(
                        TAG,
                        "[StickTop] fetchSessionTopLocal REMOVE tag contactId=${recent.contactId}"
                    )
                    updateRecentAndNotify(recent)
                } else {
                    Blog.d(
                        TAG,
                        "[StickTop] fetchSessionTopLocal already untop, skip contactId=${recent.contactId}"
                    )
                }
            }
        } else {
            // With a null recent nothing is changed or notified. applyStickTopChange covers its
            // own missing-recent case by notifying separately.
            Blog.w(TAG, "[StickTop] fetchSessionTopLocal recent is null! isTop=$isTop")
        }
    }

    /**
     * 本地最近会话免打扰处理
     */
    private fun fetchSessionNotDisturbLocal(isNoDisturbing: Int, recent: RecentContact?) {
        // A null recent is ignored without logging.
        recent ?: return

        // The tag is added only when the flag is 1 and the tag is missing, and removed only when
        // the flag is not 1 and the tag is present. Any other combination writes nothing and sends
        // no event.
        if (isNoDisturbing == 1 && !CommonUtil.isTagSet(recent, RECENT_TAG_NOT_DISTURB)) {
            CommonUtil.addTag(recent, RECENT_TAG_NOT_DISTURB)
            updateRecentAndNotify(recent)
        } else if (isNoDisturbing != 1 && CommonUtil.isTagSet(recent, RECENT_TAG_NOT_DISTURB)) {
            CommonUtil.removeTag(recent, RECENT_TAG_NOT_DISTURB)
            updateRecentAndNotify(recent)
        }
    }

    /**
     * Every tag change from the sync paths passes through here: the recent is saved, then a
     * refresh is scheduled.
     */
    private fun updateRecentAndNotify(recent: RecentContact) {
        NIMClient.getService(MsgService::class.java).updateRecent(recent)
        sendNotifyEvent()
    }

    /**
     * Debounces refresh events. Each call cancels the pending NotifyRunnable and reschedules it
     * 100 ms later. If twenty recents change in one loop, only one NotifyMainDataEvent is posted,
     * about 100 ms after the last change.
     */
    private fun sendNotifyEvent() {
        mainHandler.removeCallbacks(notifyRunnable)
        mainHandler.postDelayed(notifyRunnable, 100)
    }

    /**
     * Applies a server not-disturb result to the NIM SDK. isNoDisturbing 1 turns notifications
     * off, and any other value turns them back on. type 1 goes to the friend notify switch and any
     * other type goes to team mute.
     */
    @JvmStatic
    private fun doSessionNoDisturbing(id: String, type: Int, isNoDisturbing: Int) {
        Blog.v(
            TAG,
            "doSessionNoDisturbing id：$id type:$type isNoDisturbing:$isNoDisturbing"
        )

        // For example, type 2 with isNoDisturbing 1 calls doSessionNoDisturbingForTeam with
        // Mute.value, while type 1 with 0 calls doSessionNoDisturbingForP2P with true.
        if (isNoDisturbing == 1) {
            if (type == 1) {
                doSessionNoDisturbingForP2P(id, false)
            } else {
                doSessionNoDisturbingForTeam(id, TeamMessageNotifyTypeEnum.Mute.value)
            }
        } else {
            if (type == 1) {
                doSessionNoDisturbingForP2P(id, true)
            } else {
                doSessionNoDisturbingForTeam(id, TeamMessageNotifyTypeEnum.All.value)
            }
        }
    }

    /**
     * Sets per-friend message notification in the NIM SDK. Success, failure and exception are only
     * logged, and no local tag is changed here.
     */
    @JvmStatic
    fun doSessionNoDisturbingForP2P(id: String, enableMessageNotify: Boolean) {
        Blog.v(
            TAG,
            "doSessionNoDisturbingForP2P id：$id enableMessageNotify:$enableMessageNotify"
        )
        // enableMessageNotify is the inverse of "muted": false silences this P2P contact.
        NIMClient.getService(FriendService::class.java).setMessageNotify(id, enableMessageNotify)
            .setCallback(object : RequestCallback<Void> {
                override fun onSuccess(param: Void?) {
                    Blog.v(
                        TAG,
                        "doSessionNoDisturbingForP2P [onSuccess] id：$id enableMessageNotify:$enableMessageNotify"
                    )
                }

                override fun onFailed(code: Int) {
                    Blog.d(
                        TAG,
                        "doSessionNoDisturbingForP2P [onFailed] code:$code id：$id enableMessageNotify:$enableMessageNotify"
                    )
                }

                override fun onException(exception: Throwable?) {
                    exception?.printStackTrace()
                    Blog.d(
                        TAG,
                        "doSessionNoDisturbingForP2P [onException] id：$id enableMessageNotify:$enableMessageNotify \nmessage:${exception?.message}"
                    )
                }

            })
    }

    /**
     * Sets a team's mute mode in the NIM SDK from an int. Only All.value unmutes; any other int
     * mutes.
     */
    @JvmStatic
    fun doSessionNoDisturbingForTeam(id: String, type: Int) {
        Blog.v(
            TAG,
            "doSessionNoDisturbingForTeam id：$id type:$type"
        )
        // For example, passing All.value gives All, while Mute.value or an unrelated number gives
        // Mute.
        val tmnte: TeamMessageNotifyTypeEnum = if (type == TeamMessageNotifyTypeEnum.All.value)
            TeamMessageNotifyTypeEnum.All
        else
            TeamMessageNotifyTypeEnum.Mute

        // When the team is in the UIKit cache and already has the target notify type, no request
        // is sent. An uncached team always gets the request.
        val team: Team? = NimUIKit.getTeamProvider().getTeamById(id)
        if (team != null) {
            val messageNotifyType: TeamMessageNotifyTypeEnum? = team!!.getMessageNotifyType()
            if (tmnte == messageNotifyType) {
                Blog.v(
                    TAG,
                    "doSessionNoDisturbingForTeam messageNotifyType is same"
                )
                return
            }
        }

        // The callback results are only logged. A failure leaves the team's mute state unchanged
        // and is not retried.
        NIMClient.getService(TeamService::class.java).muteTeam(id, tmnte)
            .setCallback(object : RequestCallback<Void> {
                override fun onSuccess(param: Void?) {
                    Blog.v(
                        TAG,
                        "doSessionNoDisturbingForTeam onSuccess id：$id type:$type"
                    )
                }

                override fun onFailed(code: Int) {
                    Blog.d(
                        TAG,
                        "doSessionNoDisturbingForTeam onFailed code:$code id：$id type:$type"
                    )
                }

                override fun onException(exception: Throwable?) {
                    exception?.printStackTrace()
                    Blog.e(
                        TAG,
                        "doSessionNoDisturbingForTeam onException id：$id type:$type \nmessage:${exception?.message}"
                    )
                }
            })
    }

    /**
     * 判断一条云端置顶记录是否为有效置顶：ext 为 "false" 的遗留记录视为无效置顶。
     */
    @JvmStatic
    fun isEffectiveTop(info: StickTopSessionInfo?): Boolean {
        // A null record is never effective.
        if (info == null) return false
        // Only an ext equal to the string "false" is rejected; a null or any other ext counts as
        // an effective top.
        return info.ext != LEGACY_FALSE_EXT
    }

    /**
     * 将单个会话的置顶变化同步到本地最近会话；本地没有该会话时只触发一次刷新通知
     */
    @JvmStatic
    fun applyStickTopChange(sessionId: String, sessionType: SessionTypeEnum, isTop: Boolean) {
        // Applies one session's top change to its local recent. When no recent exists, only a
        // refresh is scheduled and no empty recent is created, unlike the bulk sync paths.
        val recentContact =
            NIMClient.getService(MsgService::class.java).queryRecentContact(sessionId, sessionType)
        if (recentContact != null) {
            fetchSessionTopLocal(if (isTop) 1 else 0, recentContact)
        } else {
            Blog.d(
                TAG,
                "[StickTop] applyStickTopChange recent not found sessionId=$sessionId isTop=$isTop (will refresh on next query)"
            )
            // Lets observers re-query the list, which may show the session once its recent exists.
            sendNotifyEvent()
        }
    }

    /**
     * 根据云端置顶列表批量同步本地最近会话的置顶标记
     *
     * @param list  云端置顶列表
     */
    @JvmStatic
    fun applyStickTopSync(list: List<StickTopSessionInfo>) {
        // 先清理云端 ext="false" 的遗留记录
        cleanupLegacyFalseExt(list)

        // 只把有效记录视为置顶
        val effectiveList = list.filter { isEffectiveTop(it) }
        // Ids of cloud records that count as top. The cleanup above is only requested and not
        // awaited, so the "false" records are already excluded here by the filter.
        val effectSet: Set<String> = effectiveList.map { it.sessionId }.toSet()
        Blog.i(TAG, "[StickTop] applyStickTopSync effective=${effectSet}")

        // A null result is treated as an empty list. With no local recents, every effective cloud
        // id goes to the create-empty path below.
        val localRecents = NIMClient.getService(MsgService::class.java).queryRecentContactsBlock() ?: emptyList()

        // 本地 Recent 存在于有效云端列表才打置顶标记，否则移除
        localRecents.forEach { recent ->
            fetchSessionTopLocal(if (effectSet.contains(recent.contactId)) 1 else 0, recent)
        }

        // 兜底：有效云端有但本地 Recent 列表没有 → 创建本地空记录并置顶
        val localIds: Set<String> = localRecents.map { it.contactId }.toSet()
        // For example, with cloud records A (ext null) and B (ext "false") and local recents A and
        // C: B is scheduled for removal, A stays tagged, C is untagged, and nothing is created. A
        // cloud-only effective D would get a new empty recent tagged top.
        effectiveList.forEach { info ->
            if (!localIds.contains(info.sessionId)) {
                val emptyRecent = NIMClient.getService(MsgService::class.java).createEmptyRecentContact(
                    info.sessionId,
                    info.sessionType,
                    0,
                    System.currentTimeMillis(),
                    true
                )
                Blog.w(TAG, "[StickTop] applyStickTopSync create empty recent sessionId=${info.sessionId}")
                fetchSessionTopLocal(1, emptyRecent)
            }
        }
    }

    /**
     * 清理云端残留的 ext="false" 置顶记录。
     * fire-and-forget，失败只记录日志，不阻塞业务。
     */
    private fun cleanupLegacyFalseExt(list: List<StickTopSessionInfo>) {
        // Selects cloud records whose ext equals the "false" string. Callers still filter with
        // isEffectiveTop, so these records are ignored locally whether or not the removal
        // succeeds.
        val ghostList = list.filter { it.ext == LEGACY_FALSE_EXT }
        // No records means no SDK calls and no log line.
        if (ghostList.isEmpty()) return

        Blog.w(
            TAG,
            "[StickTop] cleanup legacy ext='false' count=${ghostList.size} list=${ghostList.map { it.sessionId }}"
        )
        // One remove request is issued per record without waiting. Results are only logged, so
        // failed records stay in the cloud and are filtered again on the next sync.
        ghostList.forEach { info ->
            NIMClient.getService(MsgService::class.java)
                .removeStickTopSession(info.sessionId, info.sessionType, "")
                .setCallback(object : RequestCallback<Void> {
                    override fun onSuccess(param: Void?) {
                        Blog.i(TAG, "[StickTop] cleanup remove success sessionId=${info.sessionId}")
                    }

                    override fun onFailed(code: Int) {
                        Blog.e(TAG, "[StickTop] cleanup remove failed sessionId=${info.sessionId} code=$code")
                    }

                    override fun onException(exception: Throwable?) {
                        Blog.e(
                            TAG,
                            "[StickTop] cleanup remove exception sessionId=${info.sessionId} msg=${exception?.message}"
                        )
                    }
                })
        }
    }

    /**
     * 判断某个最近会话当前是否置顶（从本地置顶标记读取）
     */
    @JvmStatic
    fun isTop(recent: RecentContact?): Boolean {
        // Reads only the local sticky tag; a null recent is not top.
        recent ?: return false
        return CommonUtil.isTagSet(recent, RECENT_TAG_STICKY) == true
    }

    /**
     * 判断某个会话当前是否置顶（从本地最近会话的置顶标记读取）
     */
    @JvmStatic
    fun isTop(contactId: String?, sessionType: SessionTypeEnum?): Boolean {
        // Looks the recent up in the SDK first. A null id, a null type or a missing recent all
        // answer false.
        if (contactId != null && sessionType != null) {
            val recentContact =
                NIMClient.getService(MsgService::class.java)
                    .queryRecentContact(contactId, sessionType)
            // A session that exists only in the cloud list but has no local recent reports false
            // here.
            return if (recentContact == null) {
                false
            } else {
                CommonUtil.isTagSet(
                    recentContact,
                    RECENT_TAG_STICKY
                ) == true
            }
        } else {
            return false
        }
    }

    /**
     * 判断某个最近会话当前是否开启免打扰
     */
    @JvmStatic
    fun isDoNotDisturb(recent: RecentContact?): Boolean {
        // Reads only the local not-disturb tag; a null recent is not muted.
        recent ?: return false
        return CommonUtil.isTagSet(recent, RECENT_TAG_NOT_DISTURB) == true
    }

    /**
     * 判断某个sessionType当前是否开启免打扰
     */
    @JvmStatic
    fun isDoNotDisturb(contactId: String?, sessionType: SessionTypeEnum?): Boolean {
        // Same lookup as the isTop overload, but reads the not-disturb tag. A null argument or a
        // missing recent answers false.
        if (contactId != null && sessionType != null) {
            val recentContact =
                NIMClient.getService(MsgService::class.java)
                    .queryRecentContact(contactId, sessionType)
            return if (recentContact == null) {
                false
            } else {
                CommonUtil.isTagSet(
                    recentContact,
                    RECENT_TAG_NOT_DISTURB
                ) == true
            }
        } else {
            return false
        }
    }

    /**
     * 服务器请求置顶
     * @param sessionID 被置顶的sessionID
     * @param sessionType p2p=1 team=2
     * @param enable 开关  true:开启 false:关闭
     */
    @JvmStatic
    fun doSessionTopServer(sessionID: String, sessionType: SessionTypeEnum, enable: Boolean) {
        // P2P maps to 1 and every other session type maps to 2 in the request. Success is only
        // logged and errors are only printed. Neither the local tag nor the NIM stick-top list is
        // changed here.
        var type = 1
        if (sessionType == SessionTypeEnum.P2P) {
            type = 1
        } else {
            type = 2
        }

        // Reuses SessionTopRequest with (type, id, enable). doSessionNotDisturbServer builds the
        // same request for the not-disturb endpoint.
        sessionApiRepository.doSessionTop(
            SessionTopRequest(
                type,
                sessionID,
                enable
            )
        ).ioToMain().subscribe({
            Blog.d(TAG, "doSessionTopServer 用户设置置顶sessionID=$sessionID 开关状态=$enable")
        }, {
            it.printStackTrace()
        })
    }


    /**
     * @param recentContact 当前状态的最近会话信息
     * @param sessionID 被置顶的sessionID
     * @param sessionType 会话类型
     * @param enable 开关状态 true:置顶 false:取消置顶
     */
    @JvmStatic
    fun doNimStickTopSession(
        recentContact: RecentContact?,
        sessionID: String,
        sessionType: SessionTypeEnum,
        enable: Boolean
    ) {
        // The top change goes either through the RN mini-IM endpoint, for AiRecentContact
        // instances, or through the NIM cloud stick-top list. In both routes the local sticky tag
        // is updated only from the result callback, so the UI reflects the confirmed state.
        val isAiSession = recentContact is AiRecentContact
        Blog.i(
            TAG,
            "[StickTop] doNimStickTopSession start sessionID=$sessionID enable=$enable type=$sessionType isAi=$isAiSession"
        )
        // The type check uses the passed recent, so a null recentContact always takes the NIM
        // route.
        if (isAiSession) {
            // AI 会话走rn置顶接口
            TaTaRNUtils.miniImTop(
                (recentContact as AiRecentContact).contactId,
                if (enable) 1 else 0
            ) {
                Blog.i(TAG, "[StickTop] AI miniImTop callback sessionID=$sessionID enable=$enable")
                // The local tag is applied inside the RN callback; recentContact is the same
                // AiRecentContact checked above.
                fetchSessionTopLocal(if (enable) 1 else 0, recentContact)
            }
        } else {
            if (enable) {
                // 添加sdk置顶
                Blog.i(
                    TAG,
                    "[StickTop] call addStickTopSession sessionID=$sessionID type=$sessionType"
                )
                // addStickTopSession is called with an empty ext. Records with ext "false" are
                // later treated as not top and cleaned up by the sync paths.
                NIMClient.getService(MsgService::class.java)
                    .addStickTopSession(sessionID, sessionType, "").setCallback(object :
                        RequestCallback<StickTopSessionInfo> {
                        override fun onSuccess(param: StickTopSessionInfo?) {
                            Blog.i(
                                TAG,
                                "[StickTop] addStickTopSession onSuccess sessionID=$sessionID returnedExt=${param?.ext}"
                            )
                            // 成功后再更新本地标记
                            fetchSessionTopLocal(1, recentContact)
                        }

                        // When adding fails, the local tag is left as it was, so a session that
                        // was not top stays untagged.
                        override fun onFailed(code: Int) {
                            Blog.e(
                                TAG,
                                "[StickTop] addStickTopSession onFailed sessionID=$sessionID code=$code"
                            )
                        }

                        override fun onException(exception: Throwable) {
                            Blog.e(
                                TAG,
                                "[StickTop] addStickTopSession onException sessionID=$sessionID message=${exception.message}"
                            )
                        }
                    })
            } else {
                // 移除sdk置顶
                Blog.i(
                    TAG,
                    "[StickTop] call removeStickTopSession sessionID=$sessionID type=$sessionType"
                )
                NIMClient.getService(MsgService::class.java)
                    .removeStickTopSession(sessionID, sessionType, "").setCallback(object :
                        RequestCallback<Void> {
                        override fun onSuccess(param: Void?) {
                            Blog.i(
                                TAG,
                                "[StickTop] removeStickTopSession onSuccess sessionID=$sessionID"
                            )
                            // 取消置顶成功后更新本地置顶标记
                            fetchSessionTopLocal(0, recentContact)
                        }

                        override fun onFailed(code: Int) {
                            Blog.e(
                                TAG,
                                "[StickTop] removeStickTopSession onFailed sessionID=$sessionID code=$code"
                            )
                            // When removing fails, the local sticky tag is still cleared if set.
                            // The local view then shows "not top" even though the cloud record may
                            // remain until the next sync.
                            if (recentContact != null && isTop(recentContact)) {
                                fetchSessionTopLocal(0, recentContact)
                            }
                        }

                        // An exception during removal only logs; unlike onFailed, it leaves the
                        // local tag untouched.
                        override fun onException(exception: Throwable) {
                            Blog.e(
                                TAG,
                                "[StickTop] removeStickTopSession onException sessionID=$sessionID message=${exception.message}"
                            )
                        }
                    })
            }
        }
    }

    /**
     * Reconciles local sticky tags with the NIM cloud stick-top list on an io thread, then
     * delivers an empty result on main. Only the passed recents are aligned; other local recents
     * are not touched.
     */
    fun queryStickTopSession(recentContacts: List<RecentContact>) {
        Blog.i(
            TAG,
            "[StickTop] queryStickTopSession start recentContactsSize=${recentContacts.size}"
        )
        // The blocking SDK query and the whole traversal run inside the callable, so the work
        // stays off the main thread.
        Single.fromCallable {
            // 查询后台置顶列表
            val stickTopSessionInfoList =
                NIMClient.getService(MsgService::class.java).queryStickTopSessionBlock()
            Blog.i(
                TAG,
                "[StickTop] queryStickTopSessionBlock returned size=${stickTopSessionInfoList?.size} list=${stickTopSessionInfoList?.joinToString { "${it.sessionId}(ext=${it.ext})" }}"
            )
            val serverSessionConfigMap = hashMapOf<String, StickTopSessionInfo>()
            // With a null list, the method returns before cleanup or traversal, so no local tag is
            // changed.
            if (stickTopSessionInfoList == null) {
                return@fromCallable null
            }
            // Removal of "false" records is only requested here; the loop below excludes them
            // locally either way.
            cleanupLegacyFalseExt(stickTopSessionInfoList)
            // Keyed by sessionId. For duplicate ids, the last effective record is kept.
            stickTopSessionInfoList.forEach {
                // 过滤掉 ext="false" 的无效置顶记录
                if (isEffectiveTop(it)) {
                    serverSessionConfigMap[it.sessionId] = it
                }
            }
            // Later recents with the same contactId overwrite earlier ones, so only one recent per
            // id is aligned.
            val recentContactMap = hashMapOf<String, RecentContact>()
            recentContacts.forEach {
                recentContactMap[it.contactId] = it
            }
            Blog.i(
                TAG,
                "[StickTop] before traverse, effectiveServerSize=${serverSessionConfigMap.size} localSize=${recentContactMap.size} localTopBefore=${recentContacts.filter { isTop(it) }.map { it.contactId }}"
            )
            //处理本地会话数据
            traverseLocalStickTopSession(
                serverSessionConfigMap,
                recentContactMap
            )

            //取服务器比本地多的会话数据
            traverseServerStickTopData(
                serverSessionConfigMap,
                recentContactMap
            )
            Blog.i(
                TAG,
                "[StickTop] after traverse, localTopAfter=${recentContacts.filter { isTop(it) }.map { it.contactId }}"
            )
        }
            .subscribeOn(Schedulers.io()) // 后台线程
            .observeOn(AndroidSchedulers.mainThread()) // 回调主线程
            .subscribe({}, {
                // Errors thrown by the query or the traversal end here; they are printed and
                // logged only.
                it.printStackTrace()
                Blog.e(TAG, "[StickTop] Error querying stick top sessions:$it");
            })


    }

    /**
     * Runs the stick-top alignment on the networkIO executor with a map built by the caller. No
     * ext filtering is done here, so records with ext "false" in the map are treated as top.
     */
    @JvmStatic
    fun handleStickTopSessionConfig(
        serverSessionConfigMap: HashMap<String, StickTopSessionInfo>,
        recentContactMap: HashMap<String, RecentContact>
    ) {
        AppExecutors.getInstance().networkIO().execute {
            Blog.d(
                TAG,
                "handleSessionConfig \n[serverSessionConfigMap]:${serverSessionConfigMap.size}\n[recentContactMap]:${recentContactMap.size}"
            )
            //处理本地会话数据
            traverseLocalStickTopSession(serverSessionConfigMap, recentContactMap)

            //取服务器比本地多的会话数据
            traverseServerStickTopData(
                serverSessionConfigMap,
                recentContactMap
            )
        }
    }

    /**
     * 本地key和服务端key遍历匹配的数据,本地是否存在服务端不存在key的会话进行处理
     */
    private fun traverseLocalStickTopSession(
        serverSessionConfigMap: HashMap<String, StickTopSessionInfo>,
        recentContactMap: HashMap<String, RecentContact>
    ) {
        // Every local contact is tagged from key presence in the cloud map. Presence means top and
        // absence means not top, whatever the record's ext.
        Blog.d(TAG, "[StickTop] traverseLocalStickTopSession start===")
        // Iterates the map's own keys, so each recentContactMap lookup below returns a recent
        // unless the caller stored a null value.
        for (contactId in recentContactMap.keys) {
            // For example, local {A, C} against cloud {A}: A gets 1 and stays or becomes tagged,
            // while C gets 0 and loses any stale tag.
            val onCloudTop = serverSessionConfigMap.containsKey(contactId)
            val stickTopSessionInfo = serverSessionConfigMap[contactId]
            Blog.d(
                TAG,
                "[StickTop] traverseLocal contactId=$contactId onCloudTop=$onCloudTop ext=${stickTopSessionInfo?.ext}"
            )
            // 本地与云端置顶列表对齐：云端无 → 移除标签；云端有 → 添加标签
            fetchSessionTopLocal(
                if (onCloudTop) 1 else 0,
                recentContactMap[contactId]
            )
        }
    }

    /**
     * 取服务器比本地多的会话数据
     */
    private fun traverseServerStickTopData(
        serverSessionConfigMap: HashMap<String, StickTopSessionInfo>,
        recentContactMap: HashMap<String, RecentContact>
    ) {
        // Cloud keys with no local recent get an empty recent created and tagged top. The log
        // notes that such recents reach the list only on its next refresh.
        Blog.d(TAG, "[StickTop] traverseServerStickTopData start===")
        for (contactId in serverSessionConfigMap.keys) {
            //不包含key，找到服务端比本地多的数据
            if (!recentContactMap.containsKey(contactId)) {
                // A key mapped to null is logged, and nothing is created for it.
                val stickTopSessionInfo: StickTopSessionInfo? = serverSessionConfigMap[contactId]
                if (stickTopSessionInfo != null) {
                    Blog.w(
                        TAG,
                        "[StickTop] traverseServer create empty recent contactId=$contactId ext=${stickTopSessionInfo.ext} type=${stickTopSessionInfo.sessionType} (this recent will NOT appear in mViewModel.items until next refresh)"
                    )
                    // 云端有置顶而本地无此会话 → 创建空 Recent 并打置顶标记
                    fetchSessionTopLocal(
                        1,
                        NIMClient.getService(MsgService::class.java)
                            .createEmptyRecentContact(
                                contactId,
                                stickTopSessionInfo.sessionType, 0, System.currentTimeMillis(), true
                            )
                    )
                } else {
                    Blog.e(
                        TAG,
                        "[StickTop] traverseServer sessionConfig is null! contactId=$contactId"
                    )
                }
            }
        }
    }

    /**
     * 服务器请求免打扰
     * @param sessionID 被免打扰的sessionID
     * @param sessionType p2p=1 team=2
     * @param enable 开关  true:开启 false:关闭
     */
    @JvmStatic
    fun doSessionNotDisturbServer(sessionID: String, sessionType: SessionTypeEnum, enable: Boolean) {
        // Maps the session type as doSessionTopServer does and sends the not-disturb toggle. Only
        // after server success is the same state pushed to the NIM SDK through
        // doSessionNoDisturbing. Local tags are left to the next config sync.
        var type = 1
        if (sessionType == SessionTypeEnum.P2P) {
            type = 1
        } else {
            type = 2
        }
        // On a request error, the error is only printed and the NIM mute state stays unchanged.
        sessionApiRepository.doNotDisturb(
            SessionTopRequest(
                type,
                sessionID,
                enable
            )
        ).ioToMain().subscribe({
            // Converts enable to the 1/0 flag that doSessionNoDisturbing expects, where 1 mutes.
            doSessionNoDisturbing(sessionID, type, if (enable) 1 else 0)
            Blog.d(TAG, "doSessionNotDisturbServer 用户设置免打扰sessionID=$sessionID  开关状态=$enable")
        }, {
            it.printStackTrace()
        })
    }

    /**
     * 视觉智能体 获取当前的状态 是否为免打扰
     */
    fun checkVisionSystemNotDisturbStatus(r: RecentContact) {
        // Only turns not-disturb on, and only when the local tag is missing. An already tagged
        // recent sends no request, and this method never turns it off.
        if (!isDoNotDisturb(r)) {
            doSessionNotDisturbServer(r.contactId, r.sessionType, true)
        }
    }

    /**
     * 咨询媒体信道信息检查和更新
     */
    fun haveQuestion() {
        // The isKeFu check comes first, so an account matching both roles only takes the first
        // branch.
        if (DefaultUtils.isKeFu(null)) {
            // Only serviceCategory 2 registers IM info; other categories of this role do nothing.
            if (DefaultUtils.serviceCategory(null) == 2) {
                // 客服逻辑
                TaTaRNUtils.registrationImInfo()
            }
        } else if (DefaultUtils.isTeacher()) {
            // For the teacher role, fetches question status per user. On any request error,
            // nothing is updated or posted.
            TaTaRNUtils.reqNetwork(
                "/tata-master/live-question/have-question",
                "post"
            ) { error, response ->
                if (error == null) {
                    // Parse or mapping failures are swallowed by runCatching, which leaves the
                    // consultation list and the event untouched.
                    runCatching {
                        val rst = GsonUtils.getGson()
                            .fromJson(response, Array<TaTaRNUtils.UserQuestion>::class.java)
                        val map =
                            rst.associateBy({ it.userInfo.yxUserId }, {
                                it.question.haveNewDealQuestion
                            })
                        // The shared consultation list is replaced, not merged. The map goes from
                        // yxUserId to haveNewDealQuestion, and a later duplicate user id
                        // overwrites an earlier one.
                        DefaultUtils.getConsultationList().clear()
                        DefaultUtils.getConsultationList().putAll(map)
                        EventBus.getDefault().post(SessionQuestionStatusResponseEvent(map))
                    }
                }
            }
        }
    }

    /**
     * 检查会话最近列表初始化状态
     */
    fun checkSessionInitStatus(recentContacts: List<RecentContact>) {
        // An empty list returns before the provider lookup, so no request is sent.
        if (recentContacts.isEmpty()) {
            Blog.d(TAG, "checkSessionInitStatus recentContacts is empty")
            return
        }
        // If the ARouter path does not resolve to an IImToRnProvider, the method returns quietly.
        val provider: IImToRnProvider =
            ARouter.getInstance().build("/app/imToRn").navigation() as? IImToRnProvider ?: return
        // Accounts matching isKeFu for the current NIM account skip both status requests.
        if (!DefaultUtils.isKeFu(NimUIKit.getAccount())) {
            val idList = arrayListOf<String>()
            for (recentContact in recentContacts) {
                idList.add(recentContact.contactId)
            }
            // The teacher role uses one batch IM-info call. Every other role requests init status
            // through the provider and refreshes blacklist status, ignoring the result.
            if (DefaultUtils.isTeacher()) {//老师批量查询 IM 信息
                TaTaRNUtils.imInfoBatch(idList)
            } else { //非老师走黑名单接口
                provider.requestNetInitStatus(recentContacts)
                blacklistBatchStatus(idList) { }
            }
        }
    }

    /**
     * Fetches block status for the given ids plus every id already cached. The merged result,
     * restricted to entries with beingBlockStatus != 0, is stored as the new cache. result(false)
     * covers an error or empty response, result(true) a stored update, and no call at all a parse
     * failure.
     */
    fun blacklistBatchStatus(arrays: MutableList<String>, result: (Boolean) -> Unit) {
        // A missing cache or one of another type is treated as empty, so only the caller's ids are
        // sent.
        val map = DefaultUtils.data["userBlockStatus"] as? MutableMap<String, UserBlockStatus>
        val rstArrays = (map ?: mutableMapOf<String, UserBlockStatus>())
            .values.map { it.yxUserId }

        // The caller's list is extended in place, so after the call it also holds the cached ids.
        arrays.addAll(rstArrays)
        // For example, with cache {u1 status 1} and arrays [u2], the request asks for [u2, u1]. If
        // the response is u1 = 0 and u2 = 2, the new cache is {u2}.
        TaTaRNUtils.reqNetwork(
            "/tata-user/user/blacklist/batch/status", "post", hashMapOf(
                "yxUserIds" to arrays
            )
        ) { error, response ->
            if (error != null || response.isNullOrEmpty()) {
                result(false)
                return@reqNetwork
            }
            // An exception while parsing or storing is swallowed, so no event is posted and result
            // is never called.
            runCatching {
                val typeList = object : TypeToken<List<UserBlockStatus>>() {}.type
                // Response entries are merged over the current cache. An id that appears again
                // takes the new status.
                val tempStatus = DefaultUtils.data["userBlockStatus"] as? MutableMap<String, UserBlockStatus>
                    ?: LinkedHashMap()
                tempStatus.putAll(
                    GsonUtils.fromJson<List<UserBlockStatus>>(response, typeList)
                        .associateBy { it.yxUserId }
                )
                // Unblocked entries are dropped, so an id whose block is lifted leaves the cache
                // after the next response.
                val map = tempStatus.filterValues { value -> value.beingBlockStatus != 0 }
                // Stores a new filtered map under the same key; the next call reads and merges
                // into this map.
                DefaultUtils.setDataByKey("userBlockStatus", map)
                EventBus.getDefault().post(RefreshTabEvent())
                // Reached only after the cache is stored and RefreshTabEvent is posted.
                result(true)
            }
        }
    }

    /**
     * Neither argument is read. The call only schedules the debounced NotifyMainDataEvent.
     */
    fun updateSessionQuestionState(
        items: List<RecentContact>,
        consultationMap: Map<String, Boolean>
    ) {
        sendNotifyEvent()
    }

    /**
     * Copies the init states of the listed contacts into the shared microphoneOpenStatusMap on the
     * networkIO executor. Null items are dropped first.
     */
    fun updateSessionInitState(items: List<RecentContact?>, consultationList: Map<String, Int>) {
        Blog.d(TAG, "updateSessionInitState: ${consultationList.size}")
        // The filtered copy is made on the calling thread before the task is queued.
        val contacts = items.filterNotNull()
        // Each contact found in the map schedules a notify. The debounce merges these into one
        // event about 100 ms after the last one.
        AppExecutors.getInstance().networkIO().execute {
            contacts.forEach {
                val dconID = it.contactId
                if (consultationList.containsKey(dconID)) {
                    // A key mapped to null is stored as 0.
                    DefaultUtils.microphoneOpenStatusMap[dconID] =
                        consultationList[dconID] ?: 0
                    sendNotifyEvent()
                }
            }
        }
    }

    /**
     * Posts NotifyMainDataEvent with TOP_OR_DISTURB; main-thread observers use it to refresh after
     * top or mute tag changes.
     */
    private class NotifyRunnable : Runnable {
        override fun run() {
            EventBus.getDefault().post(NotifyMainDataEvent(NotifyType.TOP_OR_DISTURB))
            Blog.i(TAG, "置顶免打扰 post NotifyMainDataEvent")
        }
    }

    /**
     * Tag value passed to CommonUtil for the sticky-top mark on a recent contact. isTop and the
     * sync methods read and write only this value.
     */
    const val RECENT_TAG_STICKY = 1L

    // 云端遗留的无效置顶记录的 ext 值
    private const val LEGACY_FALSE_EXT = "false"

    /**
     * Tag value passed to CommonUtil for the not-disturb mark, read by isDoNotDisturb and written
     * by fetchSessionNotDisturbLocal.
     */
    const val RECENT_TAG_NOT_DISTURB = 256L
    /**
     * No method in this object reads or writes this tag value.
     */
    const val RECENT_TAG_TODO = 16L
}
