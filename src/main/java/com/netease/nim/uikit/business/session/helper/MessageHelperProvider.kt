/*
 * Gives other modules message operations through its route path, mostly by forwarding to
 * MessageHelper, the NimUIKit providers and ShareInterfaceUtils. Asynchronous queries answer
 * through a GenericCallback; when that callback is null the result is dropped. sendLongTextMsg
 * builds a custom long-text message and either stores it as failed when offline or adds its
 * configs, sends it and updates the message list. queryTeamMsgHistoryVisible decides from a team
 * member's extension fields whether a message sent at a given time is visible to that member.
 */
package com.netease.nim.uikit.business.session.helper

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.ixtavan.tata.common.provider.IMessageHelperProvider
import com.ixtavan.tata.library.base.GenericCallback
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.NetUtil
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.netease.nim.demo.session.extension.LongTextAttachment
import com.netease.nim.demo.session.extension.LongTextAttachmentData
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity
import com.netease.nim.uikit.business.session.constant.Extras
import com.netease.nim.uikit.business.session.fragment.MessageSender
import com.netease.nim.uikit.common.util.share.ShareInterfaceUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.TeamMember

@Route(path = "/message/message_helper")
class MessageHelperProvider : IMessageHelperProvider {
    val TAG = "MessageHelperProvider"
    override fun init(context: Context) {

    }

    /**
     * The message found by the local-and-server lookup is handed to the callback as is.
     */
    override fun queryMessage(uuid: String, sessionId: String, type: SessionTypeEnum, msgSendTime: Long, callBack: GenericCallback<IMMessage>?) {
        MessageHelper.queryOneMessageFromLocalAndServer(uuid, sessionId, type, msgSendTime) {
            callBack?.onResult(it)
        }
    }

    override fun viewContextualInformation(activity: Activity, sessionId: String, sessionType: Int, messageId: String, sessionTime: Long) {
        SearchSessionResultActivity.start(activity, sessionId, sessionType, messageId, sessionTime)
    }

    /**
     * sessionType is mapped with typeOfValue. When offline the message goes to
     * saveFailMessageToLocal and the method returns before any config is added or anything is
     * sent. Online, the session, team-push and push configs are appended before sending, and the
     * list panel is notified afterwards so the message shows up.
     */
    override fun sendLongTextMsg(context: Activity, sessionId: String, sessionType: Int, documentId: String, handyNotesUrl: String, title: String, quillContents: String, mdStr: String) {
        val longText = LongTextAttachment()
        longText.longTextData =
            LongTextAttachmentData(documentId, handyNotesUrl, title, quillContents, mdStr)
        val message = MessageBuilder.createCustomMessage(
                sessionId, SessionTypeEnum.typeOfValue(sessionType), longText
            )
        if (!NetUtil.isConnected()) {
            MessageHelper.saveFailMessageToLocal(message)
            return
        }
        MessageHelper.appendCustomConfigInSession(message)
        MessageHelper.appendTeamMemberPush(message) // 群成员推送配置
        MessageHelper.appendPushConfig(message) // 推送配置
        MessageSender.getInstance().sendMessage(message, false)
        MessageListPanelHelper.getInstance().notifyAddMessage(message)
    }



    /**
     * The callback gets true when the member may view a team message sent at msgTime.
     */
    override fun queryTeamMsgHistoryVisible(
        teamId: String,
        accountId: String,
        msgTime: Long,
        callBack: GenericCallback<Boolean>?
    ) {
        NIMClient.getService(TeamService::class.java).queryTeamMember(teamId, accountId)
            .setCallback(object : RequestCallback<TeamMember> {
                override fun onSuccess(result: TeamMember) {
                    // Both values are read as text from the member's extension. The setting is
                    // parsed with toFloat().toInt(), so decimal text such as "3.0" still yields 3.
                    var currentHistoryMessageSetting: String? =
                        result.extension?.get("currentHistoryMessageSetting")
                            ?.toString()
                    val createTimeTemp = result.extension?.get("createTime")?.toString()

                    // 需求描述：扩展字段若区分设置和创建的时间点，根据创建时间计算拥有查看群历史权限的时间
                    if (currentHistoryMessageSetting.isNullOrEmpty() || createTimeTemp.isNullOrEmpty()) {
                        Blog.e(TAG, "queryTeamMember failed no extension param")
                        callBack?.onResult(true)
                        return
                    }

                    try {
                        val createTime = createTimeTemp.toLong()
                        val setMsgLifeIntValue: Int =
                            currentHistoryMessageSetting.toFloat().toInt()
                        // permissionObtainedTime is the earliest visible message time. The
                        // can-not-look setting keeps createTime, the three-day setting moves it
                        // 259,200,000 ms earlier, and any other value sets 0, so every
                        // non-negative msgTime passes. Example: createTime 1,000,000,000 with
                        // three days gives 740,800,000; a message at 800,000,000 is visible, one
                        // at 700,000,000 is not.
                        var permissionObtainedTime: Long = createTime
                        when (setMsgLifeIntValue) {
                            // 不可见默认
                            Extras.Message_Can_Not_Look -> {}
                            // 最近3天
                            Extras.Message_Three_Day_Look -> permissionObtainedTime -= (1000 * 60 * 60 * 24 * 3).toLong()
                            // 其他情况全部可见
                            else -> permissionObtainedTime = 0
                        }
                        callBack?.onResult(permissionObtainedTime <= msgTime)
                    } catch (e: NumberFormatException) {
                        // Unparsable numbers deny access, unlike missing fields, which allow it.
                        callBack?.onResult(false)
                        e.printStackTrace()
                        Blog.e(TAG, "queryTeamMember failed " + e.message)
                    }
                }

                // A failed query or an exception also reports false.
                override fun onFailed(code: Int) {
                    callBack?.onResult(false)
                }

                override fun onException(exception: Throwable) {
                    callBack?.onResult(false)
                }
            })
    }

    override fun queryIsMyTeam(teamId: String, callBack: GenericCallback<Boolean>?) {
        // True only when a team comes back and isMyTeam is set; code and exception are ignored.
        NimUIKit.getTeamProvider().fetchTeamById(
            teamId,
            { code, result, exception ->
                if (result != null && result.isMyTeam) {
                    callBack?.onResult(true)
                } else {
                    callBack?.onResult(false)
                }
            })

    }

    override fun isServiceNumUser(imCode: String): Boolean {
        // True only when the user-info provider returns a SessionListBean with isServiceNum set;
        // any other type or a null result gives false.
        return (NimUIKit.getUserInfoProvider().getUserInfo(imCode) as? SessionListBean)?.isServiceNum?:false
    }

    override fun isImageMessage(imMessage: IMMessage): Boolean {
        return MessageHelper.isMsgImage(imMessage)
    }

    override fun isVideoMessage(imMessage: IMMessage): Boolean {
        return MessageHelper.isMsgVideo(imMessage)
    }

    override fun isFileMessage(imMessage: IMMessage): Boolean {
        return MessageHelper.isFileMessage(imMessage)
    }

    override fun isPictureWithTextMessage(imMessage: IMMessage): Boolean {
        return MessageHelper.isPictureWithTextMessage(imMessage)
    }

    override fun isCollectEmoticonMessage(imMessage: IMMessage): Boolean {
        return MessageHelper.isCollectEmoticonMessage(imMessage)
    }

    override fun requestPermissionsAndSavePicture(context: FragmentActivity) {
        // The context argument is unused; the share utility does the saving.
        ShareInterfaceUtils.getInstance().savePicture()
    }

    override fun requestPermissionsAndSaveVideo(context: FragmentActivity) {
        ShareInterfaceUtils.getInstance().downloadVideo()
    }
}
