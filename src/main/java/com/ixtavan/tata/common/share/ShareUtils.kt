/*
 * Wraps platform share helpers behind one lazily created instance. Videos and images can each go
 * to WeChat through WXShareUtil, to WeCom through WecomShareUtil, or to the system share sheet
 * through SystemSettingHelper. For each media kind, the two WeChat methods call the same helper
 * and differ only in the last integer argument. Nullable video inputs become empty strings before
 * they are handed on.
 */
package com.ixtavan.tata.common.share

import android.content.Context

import com.ixtavan.tata.common.utils.SystemSettingHelper
import com.ixtavan.tata.common.utils.WecomShareUtil
import com.ixtavan.tata.wxapi.WXShareUtil

import java.io.File

class ShareUtils {

    fun shareVideoToFriends(videoUrl: String?, videoThumbUrl: String?) {
        WXShareUtil.shareVideoToWechat(videoUrl.orEmpty(), videoThumbUrl.orEmpty(), 0)
    }

    fun shareVideoToMoments(videoUrl: String?, videoThumbUrl: String?) {
        WXShareUtil.shareVideoToWechat(
            videoUrl.orEmpty(),
            videoThumbUrl.orEmpty(),
            1
        )
    }

    fun shareVideoToWecom(videoUrl: String?, videoThumbUrl: String?) {
        // Does nothing when videoUrl is null. A null thumbnail becomes an empty string, and the
        // text argument is fixed.
        if (videoUrl != null) {
            WecomShareUtil.getInstance()
                .shareLinkToWecom(videoThumbUrl ?: "", videoUrl, "视频", "")
        }
    }

    /**
     * Shares only the given text, not a video file.
     */
    fun shareVideoBySystemShare(context: Context, shareText: String) {
        SystemSettingHelper.getInstance().shareTextBySystemShare(context, shareText)
    }

    fun shareImageToFriends(file: File) {
        WXShareUtil.shareImageToWechat(file, 0)
    }

    fun shareImageToMoments(file: File) {
        WXShareUtil.shareImageToWechat(file, 1)
    }

    fun shareImageToWecom(file: File) {
        WecomShareUtil.getInstance().shareImageToWecom(file)
    }

    fun shareImageBySystemShare(context: Context, file: File) {
        SystemSettingHelper.getInstance().shareImageBySystemShare(context, file)
    }

    /**
     * lazy uses Kotlin's default synchronized mode, so the first getInstance call builds the
     * single instance and every later call returns that same object.
     */
    companion object {
        // 伴生对象
        @get:JvmName("instance")
        private val instance: ShareUtils by lazy { ShareUtils() }  // 单例模式
        @JvmStatic
        fun getInstance() = instance
    }
}
