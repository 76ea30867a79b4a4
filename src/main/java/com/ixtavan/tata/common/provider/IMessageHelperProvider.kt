package com.ixtavan.tata.common.provider

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.template.IProvider
import com.ixtavan.tata.library.base.GenericCallback
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * Message type checks and lookups; query results come back through GenericCallback arguments, and
 * those arguments may be null.
 */
interface IMessageHelperProvider : IProvider {
    fun isImageMessage(imMessage: IMMessage): Boolean
    fun isFileMessage(imMessage: IMMessage): Boolean
    fun isCollectEmoticonMessage(imMessage: IMMessage): Boolean
    fun isVideoMessage(message: IMMessage): Boolean
    fun isPictureWithTextMessage(message: IMMessage): Boolean
    fun isServiceNumUser(imCode: String): Boolean
    fun requestPermissionsAndSaveVideo(owner: FragmentActivity)
    fun requestPermissionsAndSavePicture(owner: FragmentActivity)
    /**
     * The visibility result is a Boolean delivered through callBack, which may be null.
     */
    fun queryTeamMsgHistoryVisible(
        teamId: String, accountId: String, msgTime: Long, callBack: GenericCallback<Boolean>?
    )

    fun queryIsMyTeam(teamId: String, callBack: GenericCallback<Boolean>?)
    /**
     * The found message is delivered through callBack, which may be null; the session type here is
     * a SessionTypeEnum.
     */
    fun queryMessage(
        uuid: String,
        sessionId: String,
        type: SessionTypeEnum,
        msgSendTime: Long,
        callBack: GenericCallback<IMMessage>?
    )

    /**
     * sessionType is an Int here, while queryMessage takes a SessionTypeEnum.
     */
    fun viewContextualInformation(activity: Activity, sessionId: String, sessionType: Int, messageId: String, sessionTime: Long)

    /**
     * 长文本编辑-发送消息
     * @param context Activity 页面
     * @param sessionId String 会话ID
     * @param sessionType Int 会话类型
     * @param documentId String 长文本ID
     * @param handyNotesUrl String 长文本分享地址
     * @param title String 长文本标题
     * @param quillContents String 长文本内容 未处理
     * @param mdStr String 长文本内容 已做处理
     */
    fun sendLongTextMsg(
        context: Activity, sessionId: String, sessionType: Int,
        documentId: String, handyNotesUrl: String,
        title: String, quillContents: String, mdStr: String
    )
}
