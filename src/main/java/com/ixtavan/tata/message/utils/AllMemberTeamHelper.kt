/*
 * Mirrors messages of all-members teams to the backend through the team API repository and pulls
 * them back again. reportAllMemberTeamMsg and reportAllMemberTeamRevoke send one message or one
 * revocation and only log the outcome. pullRecentMsgFromServer decodes stored JSON back into
 * IMMessage objects and marks each with KEY_CONVERT_FROM_SERVER in its local extension.
 * hasSameMsgInAllMemberTeamSession relies on that mark: when a message arriving from the SDK has
 * the same uuid as a backend copy, it is reported as a duplicate. Before that, the copy's
 * "rd_flag" is moved onto it and saved. One shared helper is created lazily in the companion.
 */
package com.ixtavan.tata.message.utils

import com.ixtavan.tata.common.data.repo.ITeamApiRepository
import com.ixtavan.tata.common.data.repo.TeamApiRepository
import com.ixtavan.tata.common.data.vo.MessageServerData
import com.ixtavan.tata.common.data.vo.PullAllMemberTeamMsgRequest
import com.ixtavan.tata.common.data.vo.PullAllMemberTeamMsgResponse
import com.ixtavan.tata.common.data.vo.ReportAllMemberTeamMsgRequest
import com.ixtavan.tata.common.data.vo.ReportAllMemberTeamRevokeRequest
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.Blog
import com.netease.nim.demo.session.extension.CustomAttachment
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.business.session.helper.NimMsgDataUtil
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import io.reactivex.Single
import io.reactivex.functions.Function
import kotlin.jvm.JvmStatic

class AllMemberTeamHelper {

    private val teamApiRepository: ITeamApiRepository
    constructor() {
        teamApiRepository = TeamApiRepository.getInstance()
    }

    /**
     * 所有成员群上报所有消息到服务端
     */
    fun reportAllMemberTeamMsg(message: IMMessage) {
        // Messages outside all-members teams are never reported.
        if (!MessageHelper.isAllMembersTeam(message)) {
            return
        }
        Blog.d(TAG, "reportAllMemberTeamMsg() called with: message = ${getMsgPrintInfo(message)}")

        // Custom messages send their attachment's type; every other message type sends -1.
        val customMessageType = if (MessageHelper.isCustomMessage(message)) {
            val attachment = message.getAttachment() as CustomAttachment
            attachment.type
        } else -1

        val request = ReportAllMemberTeamMsgRequest()
        request.teamImId = message.sessionId
        request.customMessageType = customMessageType
        request.messageType = message.msgType.value
        request.serverId = message.serverId.toString()
        request.clientId = message.uuid
        // The whole message goes up as JSON; pullRecentMsgFromServer rebuilds messages from this
        // same string with convertJsonStrToMsg.
        request.messageJsonStr = NimMsgDataUtil.getInstance().convertMsgToJsonStr(message)
        request.fromImCode = message.fromAccount
        request.timestamp = message.time
        request.pushContent = message.pushContent

        // The call is fire-and-forget: success and failure are only logged, nothing is retried and
        // the caller gets no result.
        val single = teamApiRepository.reportAllMemberTeamMsg(request).ioToMain()
        single.subscribe({ t ->
            Blog.d(TAG, "reportAllMemberTeamMsg success clientId:${message.uuid}")
        }, { e -> Blog.e(TAG, "reportAllMemberTeamMsg error clientId:${message.uuid} $e") })
    }

    /**
     * Unlike reportAllMemberTeamMsg there is no all-members check here, so the caller decides
     * which revocations are sent; only team and serverId identify the message.
     */
    fun reportAllMemberTeamRevoke(messages: IMMessage) {
        val request = ReportAllMemberTeamRevokeRequest()
        request.teamImId = messages.sessionId
        request.serverId = messages.serverId.toString()
        val observable = teamApiRepository.reportAllMemberTeamRevoke(request)
        observable.subscribe({ response ->
            Blog.d(TAG, "reportMsgRevoke() success $request")
        }, { throwable ->
            Blog.e(TAG, "reportMsgRevoke() error $request $throwable")
        })
    }

    /**
     * 从后台拉取群消息
     */
    fun pullRecentMsgFromServer(teamId: String): Single<List<IMMessage>> {
        val request = PullAllMemberTeamMsgRequest(teamId)
        val fromServerObservable = teamApiRepository.pullAllMemberTeamRecentMsg(request)
        // Each response's list is flattened into single entries, each entry is decoded, and toList
        // gathers the survivors into one Single; e.g. three entries with one undecodable give a
        // list of two.
        return fromServerObservable
            .flatMapIterable(Function<PullAllMemberTeamMsgResponse, Iterable<MessageServerData>> { t -> t.list }).flatMapIterable { serverDataItem ->
                val message = NimMsgDataUtil.getInstance()
                    .convertJsonStrToMsg(serverDataItem.messageJsonStr)
                if (message != null) {
                    // This replaces any local extension the decoded message had; only the key's
                    // presence matters to isConvertFromServer, not the "1".
                    val map = HashMap<String, Any>()
                    map[KEY_CONVERT_FROM_SERVER] = "1"
                    message.localExtension = map
                }
                // An entry that can't be converted is left out; the others still come through.
                listOfNotNull(message)
            }.cast(IMMessage::class.java).toList()
    }


    private fun getMsgPrintInfo(message: IMMessage): String {
        val userName = UserInfoHelper.getMyselfRealName()
        // A message without an attachment logs an empty attachment string.
        val attachmentJsonStr = message.getAttachment()?.toJson(false) ?: ""
        return ("userName:$userName" + " content:" + message.content
            + " clientId:" + message.uuid
            + " serverId:" + message.serverId
            + " fromAccount:" + message.fromAccount
            + " sessionId:" + message.sessionId
            + " getMsgType:" + message.msgType.name + " attachmentJsonStr" + attachmentJsonStr)
    }

    /**
     * 所有成员群消息去重
     * @return true 是需要去重的消息
     */
    fun hasSameMsgInAllMemberTeamSession(
        comingMsg: IMMessage, currentMsgMap: HashMap<String, IMMessage>
    ): Boolean {
        if (!MessageHelper.isAllMembersTeam(comingMsg)) {
            return false
        }
        // The caller's map must be keyed by client uuid, because the lookup uses the uuid and not
        // serverId.
        val targetMsg = currentMsgMap[comingMsg.uuid]
        if (targetMsg != null) {
            // The red-packet flag is carried over before the duplicate is reported, so the copy
            // that stays keeps it.
            fetchAllTeamMemberRedPacketLocalExtension(comingMsg, targetMsg)
            Blog.d(
                TAG,
                "hasSameMsgInAllMemberTeamSession: " +
                    " time=" + comingMsg.time +
                    " hasSameMsg uuid=" + comingMsg.uuid +
                    " serverId=" + comingMsg.serverId +
                    " msgType=" + comingMsg.msgType +
                    " content=" + comingMsg.content +
                    " isRedPaket=" + MessageHelper.isRedPacketMessage(comingMsg)
            )
            return true
        }
        return false
    }

    /**
     * 是否需要修改消息的“是否推送”属性 - 红包消息不需要推送
     */
    fun isNeedConfigUnPushOfRedPaketMsg(message: IMMessage): Boolean {
        // True only for a red-packet team message in the one fixed session ID set for the current
        // environment, production or test; in any other environment it is always false.
        return message.sessionType == SessionTypeEnum.Team &&
            MessageHelper.isRedPacketMessage(message) &&
            ((AppConfig.isProduceEnv() &&
                "58375" == message.sessionId) ||
                (AppConfig.isTestEnv() &&
                    "12131" == message.sessionId))
    }

    // 拉取红包消息的本地locallExtension，设置到网易服务器转换成功的消息
    private fun fetchAllTeamMemberRedPacketLocalExtension(comingMsg: IMMessage, currentMsg: IMMessage) {
        val isConvertFromServer = isConvertFromServer(comingMsg)
        val isConvertFromServerCurrent = isConvertFromServer(currentMsg)
        // Copying runs only when the arriving message lacks the server mark and the existing one
        // has it, i.e. SDK message replacing a backend-converted copy.
        if (!isConvertFromServer && isConvertFromServerCurrent) {
            val localExtension = currentMsg.localExtension
            if (localExtension != null) {
                // Only "rd_flag" is taken over; other local keys of the existing copy are left
                // behind.
                val rdFlag = localExtension["rd_flag"]
                if (rdFlag != null) {
                    // This shadows the outer variable and merges into the arriving message's own
                    // extension, keeping its other keys.
                    var localExtension = comingMsg.localExtension
                    if (localExtension == null) {
                        localExtension = HashMap()
                    }
                    localExtension["rd_flag"] = rdFlag
                    comingMsg.localExtension = localExtension
                    // The flag is persisted to the local message store, not only set on the
                    // object.
                    NIMClient.getService(MsgService::class.java)
                        .updateIMMessage(comingMsg)
                    Blog.d(TAG, "fetchAllTeamMemberRedPacketLocalExtension : " +
                        " time=" + comingMsg.time +
                        " hasSameMsg uuid=" + comingMsg.uuid +
                        " serverId=" + comingMsg.serverId +
                        " msgType=" + comingMsg.msgType +
                        " content=" + comingMsg.content
                    )
                }
            }
        }
    }

    // 是否为网易服务器转换的消息
    private fun isConvertFromServer(msg: IMMessage): Boolean {
        val localExtension = msg.localExtension
        if (localExtension != null) {
            // Any non-null value under the key counts as converted.
            return localExtension[KEY_CONVERT_FROM_SERVER] != null
        }
        return false
    }

    companion object {
        const val TAG = "AllMemberTeamHelper"
        const val KEY_CONVERT_FROM_SERVER = "convertFromServer"
        @JvmStatic
        val instance: AllMemberTeamHelper by lazy {
            AllMemberTeamHelper()
        }
    }

}
