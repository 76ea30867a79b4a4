/*
 * Static helpers for AI note features, exposed to Java through @JvmStatic. They cover a recording
 * flag, a recording tip shown through an IAINoteProvider looked up by ARouter path, detection of
 * system-card messages that carry a documentId, and navigation to a note's edit page.
 */
package com.ixtavan.tata.message.utils

import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.event.AINoteAudioConvertStatusEvent
import com.ixtavan.tata.common.provider.IAINoteProvider
import com.ixtavan.tata.common.utils.SkipUtils
import com.ixtavan.tata.library.utils.Blog
import com.netease.nim.demo.session.extension.SysCardAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus

/**
 * 和AI速记相关的辅助类
 */
@Suppress("MemberVisibilityCanBePrivate")
object AINoteHelper {

    private const val TAG = "AINoteHelper"

    /**
     * 是否正在录音
     */
    @JvmStatic
    fun isRecording(): Boolean {
        // 默认返回 false
        return false
    }

    /**
     * 录音中提示文案
     */
    @JvmStatic
    fun showRecordingTip() {
        // The navigation result is cast with a plain as, so this path must resolve to a non-null
        // IAINoteProvider; otherwise the cast throws.
        val path = "/ainote/provider"
        (ARouter.getInstance().build(path).navigation() as IAINoteProvider).showRecordingTip()
    }

    /**
     * 检查是否转文字状态消息
     */
    @JvmStatic
    fun checkAudioConvertStatusMessage(message: IMMessage?): Boolean {
        // A null message has a null msgType, so it also returns false here.
        if (message?.msgType != MsgTypeEnum.custom) {
            return false
        }
        // Each missing piece in this chain returns false, and only the first link of the card is
        // examined.
        val attachment = message?.attachment as? SysCardAttachment ?: return false
        val sysCardMessageBean = attachment.sysCardMessageBean ?: return false
        val links = sysCardMessageBean.links ?: return false
        val link = links.firstOrNull() ?: return false
        if (link.type != 8) {
            return false
        }
        val uri = Uri.parse(link.url)
        // For a url like "x?documentId=42" this yields "42"; a url without that query parameter
        // returns false.
        val documentId = uri.getQueryParameter("documentId") ?:  return false
        Blog.d(TAG, "checkAudioConvertStatusMessage: documentId = $documentId")

        // The event is posted before true is returned, so a true result always means subscribers
        // were notified with this documentId.
        EventBus.getDefault().post(AINoteAudioConvertStatusEvent(documentId))

        return true
    }

    /**
     * 跳转到速记详情
     */
    @JvmStatic
    fun goToAINoteDetail(context: Context, url: String) {
        try {
            val uri = Uri.parse(url)
            // If the url has no documentId, this is null and is still passed on to the edit-page
            // navigation.
            val documentId = uri.getQueryParameter("documentId")
            SkipUtils.getInstance().skipToAINoteEdit(context, documentId)
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, "goToAINoteDetail failed" + e.message)
        }

    }
}
