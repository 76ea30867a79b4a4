package com.ixtavan.tata.common.provider

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider
import com.ixtavan.tata.common.jockey.jsbridge.WebShareData
import com.netease.nimlib.sdk.msg.model.IMMessage
import java.io.File

interface IForwardMessageProvider : IProvider {

    fun forwardMeetingRecord(
        context: Activity, recordName: String, meetingName: String, time: Long, url: String
    )

    fun forwardEngagementImageMessage(context: Activity, file: File)

    fun forwardAINote(
        context: Activity,
        title: String,
        bodyText: String,
        imageUrl: String,
        documentId: String
    )

    /**
     * The attachment list and each of its entries may be null, and linkMessage allows null keys
     * and null values.
     */
    fun forwardMoments(
        context: Activity,
        avatar: String,
        name: String,
        momentContent: String,
        momentType: Int,
        momentNumber: Long,
        attachmentList: List<Map<*, *>?>?,
        linkMessage: Map<String?, String?>
    )

    fun forwardImageMessage(context: Activity, imagePath: String)

    /**
     * Takes an IM SDK message directly instead of an Activity.
     */
    fun addToCollection(message: IMMessage)

    fun forwardTodoMessage(
        context: Activity, todoInfoNumber: String, title: String, subTitle: String
    )

    fun forwardCustomMsgFromJsBridge(context: Activity, webShareData: WebShareData)

    /**
     * title may be null, while text and getUrl are required.
     */
    fun convertToLinkMsgAndForward(
        context: Activity, text: String, title: String?, getUrl: String
    )

    fun forwardSchedule(
        context: Activity,
        subject: String,
        scheduleTime: String,
        meetingRoomName: String,
        scheduleId: String
    )

    /**
     * Returns a nullable File, so callers must check it before use.
     */
    fun scaleImage(srcFile: File): File?

    fun shareMessageToWeChat(scene: Int, jsonStr: String, title: String?, linkUrl: String)

    /**
     * Unlike the WeChat variant, takes no scene argument.
     */
    fun shareMessageToWecom(jsonStr: String, title: String?, linkUrl: String)

    fun shareToWecomDirect(url: String, title: String?, desc: String?, imageUrl: String?)

    /**
     * Only url is required here; title, desc and imageUrl are nullable, and scene is passed only
     * in the WeChat variants.
     */
    fun shareToWeChatDirect(
        scene: Int,
        url: String,
        title: String?,
        desc: String?,
        imageUrl: String?
    )
}
