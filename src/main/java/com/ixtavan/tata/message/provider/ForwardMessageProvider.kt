/*
 * Turns shared web content, app records and images into NIM custom or image messages and hands
 * them to ForwardMessageUtil; it also shares links to WeChat and Wecom. Link text from a web page
 * is first parsed as JSON into a PicturesMessageBean. When that fails, the page URL is resolved
 * into title, icon and summary before a LinkAttachment is forwarded. The share methods fill a
 * missing title, description or image from a link preview fetched asynchronously, and fall back to
 * the site's favicon for the image. The class holds no fields, so each call is independent of the
 * others.
 */
package com.ixtavan.tata.message.provider

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.ixtavan.tata.common.data.vo.GetUrlDetailResult
import com.ixtavan.tata.common.data.vo.GetUrlDetailType
import com.ixtavan.tata.common.jockey.jsbridge.WebShareData
import com.ixtavan.tata.common.provider.IForwardMessageProvider
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.common.utils.ForwardMessageUtil
import com.ixtavan.tata.common.utils.WebBrowserHelper
import com.ixtavan.tata.common.utils.WecomShareUtil
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.share.SystemShareHelper
import com.ixtavan.tata.wxapi.WXShareUtil
import com.google.gson.Gson
import com.netease.nim.demo.session.extension.AINoteAttachment
import com.netease.nim.demo.session.extension.AINoteAttachmentData
import com.netease.nim.demo.session.extension.FlowerMallAttachment
import com.netease.nim.demo.session.extension.FlowerMallAttachmentData
import com.netease.nim.demo.session.extension.LinkAttachment
import com.netease.nim.demo.session.extension.MomentsAttachment
import com.netease.nim.demo.session.extension.MomentsAttachmentList
import com.netease.nim.demo.session.extension.MomentsAttachmentListItem
import com.netease.nim.demo.session.extension.MomentsLinkMessage
import com.netease.nim.demo.session.extension.RtcMeetingRecordAttachment
import com.netease.nim.demo.session.extension.ScheduleAttachment
import com.netease.nim.demo.session.extension.ServiceNumMessageBean
import com.netease.nim.demo.session.extension.TodoAttachment
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.helper.CollectionHelper
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.common.util.file.AttachmentStore
import com.netease.nim.uikit.common.util.media.ImageUtil
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import io.github.ponnamkarthik.richlinkpreview.MetaData
import io.github.ponnamkarthik.richlinkpreview.ResponseListener
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.ArrayList
import java.util.Locale

/**
 * Registered under this ARouter path so other modules obtain it through IForwardMessageProvider by
 * path rather than by class.
 */
@Route(path = "/message/forward_message/fromweb")
class ForwardMessageProvider : IForwardMessageProvider {

    /**
     * When text parses into a bean, that bean is forwarded and title and getUrl are ignored;
     * otherwise, including empty or "null" text, the URL is fetched for details first.
     */
    override fun convertToLinkMsgAndForward(context: Activity, text: String, title: String?, getUrl: String) {
        val bean = jsonToJavaObject(text)
        if (bean != null) {
            forwardServiceNumOrReport(context, bean)
        } else {
            forwardOuterLink(context, title, getUrl)
        }
    }

    private fun forwardOuterLink(context: Activity, title: String?, linkUrl: String) {
        // The prompt dialog is shown before the request and dismissed in both callbacks, so it
        // does not stay up once the request finishes either way.
        val progressDialog = DialogUtils.createPromptDialog(context, "", true)
        progressDialog.show()
        val urlDetailSubscription: Disposable =
            WebBrowserHelper.getUrlDetail(linkUrl, GetUrlDetailType.Message).ioToMain().subscribe({
                progressDialog.dismiss()
                forwardLinkMsgByUrlDetailResult(context, it)
            }, {
                it.printStackTrace()
                Blog.e("ReceiveShareIntoApp", "getUrlDetail error: ${it.message}")
                progressDialog.dismiss()
                // On failure a default result built from the URL alone is used, so the user still
                // gets a link to forward instead of an error.
                val urlDetailResult = WebBrowserHelper.createDefaultUrlDetailResult(linkUrl)
                forwardLinkMsgByUrlDetailResult(context, urlDetailResult)
            })
        // Only a BaseActivity offers mDisposable; for any other Activity the subscription is not
        // added to a container and runs to completion on its own.
        if (context is BaseActivity) {
            urlDetailSubscription.addTo(context.mDisposable)
        }
    }

    fun forwardLinkMsgByUrlDetailResult(context: Activity, urlDetailResult: GetUrlDetailResult) {
        // The empty first field and null fifth field match the bean built in
        // forwardCustomMsgFromJsBridge; only icon, title, summary and url come from the result.
        val dataBean = ServiceNumMessageBean.PicturesMessageBean(
            "",
            urlDetailResult.urlIcon,
            urlDetailResult.urlTitle,
            urlDetailResult.urlSummary,
            null,
            urlDetailResult.url
        )
        forwardLinkMsg(context, dataBean)
    }

    private fun forwardServiceNumOrReport(context: Activity, dataBean: ServiceNumMessageBean.PicturesMessageBean) {
        val attachment = LinkAttachment(dataBean)
        val message = MessageBuilder.createCustomMessage(null, SessionTypeEnum.P2P, attachment)
        // A null or any other serviceNumberImCode takes the plain forward; only the exact string
        // "report" adds the 4097 argument that forwardMessageInFlutter also passes.
        if (dataBean.serviceNumberImCode == "report") {
            //汇报消息特殊处理
            ForwardMessageUtil.forwardMsg(context, message, 4097)
        } else {
            ForwardMessageUtil.forwardMsg(context, message)
        }
    }

    private fun forwardLinkMsg(context: Activity, dataBean: ServiceNumMessageBean.PicturesMessageBean?) {
        // A null bean only logs an error; nothing is forwarded.
        dataBean?.let {
            val attachment = LinkAttachment(it)
            val message = MessageBuilder.createCustomMessage(null, SessionTypeEnum.P2P, attachment)
            ForwardMessageUtil.forwardMsg(context, message)
        } ?: Blog.e("ForwardMessageProvider", "forwardBottomDialog bean is null!")
    }

    override fun shareMessageToWeChat(scene: Int, jsonStr: String, title: String?, linkUrl: String) {
        // The title prefers the JSON title, then the caller's title, then empty; description and
        // image come only from the JSON.
        var jsonBean = jsonToJavaObject(jsonStr)
        var shareTitle = jsonBean?.title ?: title ?: ""
        var shareDesc = jsonBean?.summary ?: ""
        var shareImageUrl = jsonBean?.picUrl ?: ""
        // Sharing happens at once only when all three values are non-empty; any gap triggers one
        // link-preview fetch and the share waits for its result.
        if (!TextUtils.isEmpty(shareTitle) &&
            !TextUtils.isEmpty(shareDesc) &&
            !TextUtils.isEmpty(shareImageUrl)
        ) {
            shareToWeChat(scene, linkUrl, shareTitle, shareDesc, shareImageUrl)
        } else {
            SystemShareHelper.getInstance().getLinkPreviewData(linkUrl, object : ResponseListener {
                override fun onError(e: Exception?) {
                    // On a preview error nothing is shared, so this call ends with only a log
                    // entry.
                    e?.printStackTrace()
                    Blog.e("ReceiveShareIntoApp", "shareMessageToWeChat getLinkPreviewData onError: $e")
                }

                override fun onData(metaData: MetaData?) {
                    val titleValue = metaData?.title ?: ""
                    val desc = metaData?.description ?: ""
                    val imageUrl = metaData?.imageurl ?: ""
                    // This checks shareTitle, so a title from the JSON or the caller is kept and
                    // the preview title is used only when both are empty.
                    if (TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(titleValue)) {
                        shareTitle = titleValue
                    }
                    // Each preview value only fills a field that is still empty, so values from
                    // the JSON win; an image still empty after this is replaced by the favicon in
                    // shareToWeChat.
                    if (TextUtils.isEmpty(shareDesc) && !TextUtils.isEmpty(desc)) {
                        shareDesc = desc
                    }
                    if (TextUtils.isEmpty(shareImageUrl) && !TextUtils.isEmpty(imageUrl)) {
                        shareImageUrl = imageUrl
                    }
                    shareToWeChat(scene, linkUrl, shareTitle, shareDesc, shareImageUrl)
                }
            })
        }
    }

    override fun shareMessageToWecom(jsonStr: String, title: String?, linkUrl: String) {
        var jsonBean = jsonToJavaObject(jsonStr)
        // Unlike the WeChat path, the title comes only from the caller and the JSON title is
        // ignored.
        var shareTitle = title ?: ""
        var shareDesc = jsonBean?.summary ?: ""
        var shareImageUrl = jsonBean?.picUrl ?: ""
        if (!TextUtils.isEmpty(shareTitle) &&
            !TextUtils.isEmpty(shareDesc) &&
            !TextUtils.isEmpty(shareImageUrl)
        ) {
            shareLinkToWecom(linkUrl, shareTitle, shareDesc, shareImageUrl)
        } else {
            SystemShareHelper.getInstance().getLinkPreviewData(linkUrl, object : ResponseListener {
                override fun onError(e: Exception?) {
                    e?.printStackTrace()
                    Blog.e("ReceiveShareIntoApp", "shareMessageToWecom getLinkPreviewData onError: $e")
                }

                override fun onData(metaData: MetaData?) {
                    val titleValue = metaData?.title ?: ""
                    val desc = metaData?.description ?: ""
                    val imageUrl = metaData?.imageurl ?: ""
                    // Testing title rather than shareTitle gives the same result here, because
                    // shareTitle is title or empty and is not changed before this point.
                    if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(titleValue)) {
                        shareTitle = titleValue
                    }
                    if (TextUtils.isEmpty(shareDesc) && !TextUtils.isEmpty(desc)) {
                        shareDesc = desc
                    }
                    if (TextUtils.isEmpty(shareImageUrl) && !TextUtils.isEmpty(imageUrl)) {
                        shareImageUrl = imageUrl
                    }
                    shareLinkToWecom(linkUrl, shareTitle, shareDesc, shareImageUrl)
                }
            })
        }
    }

    override fun forwardTodoMessage(context: Activity, todoInfoNumber: String, title: String, subTitle: String) {
        val attachment = TodoAttachment().apply {
            this.todoInfoNumber = todoInfoNumber
            this.title = title
            this.subTitle = subTitle
        }
        val message = MessageBuilder.createCustomMessage(null, SessionTypeEnum.P2P, attachment)
        forwardMessageInFlutter(context, message)
    }

    override fun addToCollection(message: IMMessage) {
        CollectionHelper.addCollection(message)
    }

    override fun forwardEngagementImageMessage(context: Activity, file: File) {
        // A missing file returns silently, with no message and no log.
        if (!file.exists()) {
            return
        }
        val message = MessageBuilder.createImageMessage(
            NimUIKit.getAccount(), SessionTypeEnum.P2P,
            file, file.name
        )
        MessageHelper.saveLocalPathToExtension(message, file.absolutePath)
        ForwardMessageUtil.forwardMsg(context, message)
    }

    override fun scaleImage(srcFile: File): File? {
        // A temporary jpg path is created first; if AttachmentStore cannot create it, null is
        // returned without scaling.
        val target = AttachmentStore.create(ImageUtil.getTempFilePath("jpg")) ?: return null
        val fullImage = ImageUtil.scaleImage(srcFile, target, 1080, 90)
        // The caller gets the scaled copy only when ImageUtil reports success; srcFile itself is
        // never returned.
        return if (fullImage) {
            target
        } else {
            null
        }
    }

    fun shareToWeChat(
        scene: Int,
        linkUrl: String,
        shareTitle: String,
        shareDesc: String,
        shareImageUrl: String
    ) {
        // An empty image URL is replaced by the link's favicon before WXShareUtil receives it.
        val resultImageUrl = getImageFromUrl(shareImageUrl, linkUrl)
        WXShareUtil.shareToWeChat(scene, linkUrl, shareTitle, shareDesc, resultImageUrl)
    }

    fun shareLinkToWecom(
        linkUrl: String,
        shareTitle: String,
        shareDesc: String,
        shareImageUrl: String
    ) {
        val resultImageUrl = getImageFromUrl(shareImageUrl, linkUrl)
        WecomShareUtil.getInstance().shareLinkToWecom(resultImageUrl, linkUrl, shareTitle, shareDesc)
    }

    private fun getImageFromUrl(shareImageUrl: String, linkUrl: String): String {
        // Only an empty string triggers the fallback; a non-empty image URL is passed through
        // unchanged, even if it cannot be loaded.
        return if (TextUtils.isEmpty(shareImageUrl)) {
            getCustomImageUrl(linkUrl)
        } else {
            shareImageUrl
        }
    }

    private fun getCustomImageUrl(linkUrl: String): String {
        val customImageUrl = Uri.parse(linkUrl).scheme + "://" + Uri.parse(linkUrl).host + "/favicon.ico"
        Blog.d("getImageFromUrl CustomImageUrl:$customImageUrl")
        return customImageUrl
    }

    //自定义链接格式与云信链接格式之前的转换
    private fun jsonToJavaObject(text: String?): ServiceNumMessageBean.PicturesMessageBean? {
        // Empty text and the literal null in any letter case are rejected before parsing, so text
        // such as "NULL" yields no bean.
        if (TextUtils.isEmpty(text) || "null" == text?.lowercase(Locale.getDefault())) {
            return null
        }
        // Any parse or mapping exception is caught and returned as null, which callers treat the
        // same as absent JSON.
        return try {
            val json = JSON.parseObject(text)
            JSON.toJavaObject(json, ServiceNumMessageBean.PicturesMessageBean::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun forwardMeetingRecord(
        context: Activity,
        recordName: String,
        meetingName: String,
        time: Long,
        url: String
    ) {
        val attachment = RtcMeetingRecordAttachment().apply {
            this.recordName = recordName
            this.meetingName = meetingName
            this.time = time
            this.url = url
        }
        val message = MessageBuilder.createCustomMessage(null, SessionTypeEnum.P2P, attachment)
        forwardMessageInFlutter(context, message)
    }

    override fun forwardSchedule(
        context: Activity,
        subject: String,
        scheduleTime: String,
        meetingRoomName: String,
        scheduleId: String
    ) {
        val attachment = ScheduleAttachment().apply {
            this.subject = subject
            this.scheduleTime = scheduleTime
            this.meetingRoomName = meetingRoomName
            this.scheduleId = scheduleId
        }
        val message = MessageBuilder.createCustomMessage(null, SessionTypeEnum.P2P, attachment)
        forwardMessageInFlutter(context, message)
    }

    override fun forwardMoments(
        context: Activity,
        avatar: String,
        name: String,
        momentContent: String,
        momentType: Int,
        momentNumber: Long,
        attachmentList: List<Map<*, *>?>?,
        linkMessage: Map<String?, String?>
    ) {
        // 解析附件列表
        val attachmentItems = ArrayList<MomentsAttachmentListItem>()
        // A null list and null entries are skipped; url must be a String or the cast throws, while
        // width, height and attachmentType fall back to 0 when they are absent or not an Int.
        for (item in attachmentList.orEmpty().filterNotNull()) {
            attachmentItems.add(
                MomentsAttachmentListItem(
                    item["url"] as String,
                    item["width"] as? Int ?: 0,
                    item["height"] as? Int ?: 0,
                    item["attachmentType"] as? Int ?: 0
                )
            )
        }
        // 解析链接信息
        val momentsLinkMessage = MomentsLinkMessage(
            linkMessage["linkTitle"] ?: "",
            linkMessage["linkIcon"] ?: "",
            linkMessage["linkUrl"] ?: ""
        )
        val attachment = MomentsAttachment().apply {
            this.momentsAttachment = MomentsAttachmentList(
                avatar,
                name,
                momentContent,
                momentType,
                momentNumber,
                attachmentItems,
                momentsLinkMessage
            )
        }
        // 构造自定义 IMMessage
        val message = MessageBuilder.createCustomMessage(null, SessionTypeEnum.P2P, attachment)

        // 调用转发消息的 Flutter 方法
        forwardMessageInFlutter(context, message)
    }
    override fun forwardAINote(
        context: Activity,
        title: String,
        bodyText: String,
        imageUrl: String,
        documentId: String
    ) {
        // 摘要取正文前50字并去掉换行
        val summary = bodyText.take(50).replace("\n", "")
        // Newlines are removed after truncation, so the summary can be shorter than 50 characters;
        // a 50-character body containing two line breaks yields 48.
        val attachment = AINoteAttachment().apply {
            this.aiNoteData = AINoteAttachmentData(
                title,
                summary,
                imageUrl,
                documentId
            )
        }
        val message = MessageBuilder.createCustomMessage(null, SessionTypeEnum.P2P, attachment)
        ForwardMessageUtil.forwardMsg(context,message)
    }


    private fun forwardMessageInFlutter(activity: Activity, imMessage: IMMessage) {
        ForwardMessageUtil.forwardMsg(
            activity,
            imMessage,
            4097
        )
    }

    /**
     * js桥直接将分享的数据发送到原生侧后转发
     */
    override fun forwardCustomMsgFromJsBridge(context: Activity, webShareData: WebShareData) {
        // 处理自定义消息类型62（花集消息）
        val customMessageType = webShareData.customMessageType
        // Only type 62 is built from attachmentJsonStr; every other type ignores it and is
        // forwarded as a link made from picUrl, title, summary and url.
        val attachmentJsonStr = webShareData.attachmentJsonStr
        if (customMessageType == 62) {
            try {
                // 创建花集消息附件
                val flowerMallAttachment = FlowerMallAttachment()

                // 解析attachmentJsonStr为FlowerMallAttachmentData
                val gson = Gson()
                // If Gson throws, the error is logged and nothing is forwarded; the return after
                // the catch also keeps the link fallback from running.
                val flowerMallData = gson.fromJson(attachmentJsonStr, FlowerMallAttachmentData::class.java)

                // 设置附件数据
                flowerMallAttachment.flowerMallData = flowerMallData

                // 创建自定义消息
                val customMessage = MessageBuilder.createCustomMessage(
                    "", // 空账号
                    SessionTypeEnum.P2P, // 单聊
                    flowerMallAttachment
                )

                // 转发消息
                ForwardMessageUtil.forwardMsg(context, customMessage)

            } catch (e: Exception) {
                e.printStackTrace()
                Blog.e("forwardCustomMsgFromJs error: ${e.message}")
            }
            return
        }
        forwardLinkMsg(context, ServiceNumMessageBean.PicturesMessageBean(
            "",
            webShareData.picUrl,
            webShareData.title,
            webShareData.summary,
            null,
            webShareData.url
        ))
    }

    /**
     * The provider keeps no state to prepare, so the body is left empty.
     */
    override fun init(context: Context) {
    }

    override fun shareToWeChatDirect(
        scene: Int,
        url: String,
        title: String?,
        desc: String?,
        imageUrl: String?
    ) {
        // Direct shares skip the link-preview and favicon fallbacks; null arguments become empty
        // strings and are passed straight through.
        WXShareUtil.shareToWeChat(scene, url, title.orEmpty(), desc.orEmpty(), imageUrl.orEmpty())
    }

    override fun shareToWecomDirect(
        url: String,
        title: String?,
        desc: String?,
        imageUrl: String?
    ) {
        // WecomShareUtil takes the image URL first, ahead of url, title and description.
        WecomShareUtil.getInstance().shareLinkToWecom(imageUrl.orEmpty(), url, title.orEmpty(), desc.orEmpty())
    }

    override fun forwardImageMessage(context: Activity, imagePath: String) {
        // No existence check is made here, unlike forwardEngagementImageMessage, and the account
        // argument is an empty string rather than the current NIM account.
        val imFile = File(imagePath)
        val message = MessageBuilder.createImageMessage(
            "", // SessionTypeEnum.P2P to "xxx", SessionTypeEnum.Team for superTeamId
            SessionTypeEnum.P2P,
            imFile
        )
        forwardMessageInFlutter(context, message)
    }
}
