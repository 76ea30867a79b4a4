/*
 * Opens viewers for files, pictures, videos and meeting recordings on behalf of other modules,
 * reached through its route path. Each method builds the objects a viewer activity expects from
 * plain arguments, such as attachments or placeholder messages, and then starts that activity.
 * previewFile and previewPic share lastClickTime through checkFastClick, so a call within 800 ms
 * of the last accepted one is dropped; the other methods skip this check. previewPic first
 * downloads the image to a local file and opens the viewer only once that file is ready.
 */
package com.netease.nim.uikit.business.session.helper

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import com.ixtavan.tata.common.provider.IFileViewerProvider
import com.ixtavan.tata.common.utils.StringUtils
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.FileUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.netease.nim.demo.session.extension.RtcMeetingRecordAttachment
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.search.data.WatchPictureData
import com.netease.nim.uikit.business.search.view.WatchSearchInSessionPictureActivity
import com.netease.nim.uikit.business.session.activity.WatchMultiPicActivity
import com.netease.nim.uikit.business.session.activity.WatchPicForFileActivity
import com.netease.nim.uikit.business.session.activity.WatchVideoActivity
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import java.io.File
import java.util.ArrayList

@Route(path = "/message/file_viewer_provider")
class FileViewerProvider : IFileViewerProvider {
    override fun init(context: Context) {

    }

    /**
     * Time in ms of the last accepted click. Starting at 0 means the first call always passes,
     * since the current time minus 0 is far above 800.
     */
    private var lastClickTime: Long = 0
    /**
     * Wraps the plain url, size and name into a FileAttachment for the SDK preview entry point.
     * The extension comes from fileName, not from url, and the Int size is widened to Long.
     */
    override fun previewFile(url: String, size: Int, fileName: String) {
        if (checkFastClick()) return
        val fileAttachment = FileAttachment()
        fileAttachment.url = url
        fileAttachment.size = size.toLong()
        fileAttachment.extension = FileUtil.getExtensionName(fileName)
        fileAttachment.displayName = fileName
        NimUIKit.startWpsPreview(fileAttachment, null)
    }
    /**
     * 检测快速点击
     *
     * @return boolean
     */
    private fun checkFastClick(): Boolean {
        val time = System.currentTimeMillis()
        // Example: a call accepted at 10,000 ms and the next at 10,500 ms gives 500 < 800, so the
        // second is rejected and lastClickTime stays 10,000; a call at 10,900 passes. Rejected
        // calls never move the timestamp, so the window counts from the last accepted call.
        if (time - lastClickTime < 800L) {
            return true
        }
        lastClickTime = time
        return false
    }
    override fun previewPic(context: Context, url: String) {
        if (checkFastClick()) return
        // The download uses the application context, while the viewer is started with the caller's
        // context once the file path is known; only a successful download opens the viewer.
        Glide.with(AppConfig.getApplication())
            .downloadOnly()
            .load(url)
            .into(object : CustomTarget<File?>() {
                override fun onResourceReady(resource: File, transition: Transition<in File?>?) {
                    Blog.i(
                        "FileViewerProvider", "getLocalPath success -> url=" + url + " " + resource.absolutePath
                    )
                    WatchPicForFileActivity.start(context, resource.absolutePath, null)
                }

                // Required by CustomTarget; nothing is held here that needs releasing.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    /**
     * The player gets two messages: a placeholder video message whose attachment carries only the
     * url, and a custom message carrying the record name, meeting name, time and url.
     */
    override fun playMeetingRecord(context: Activity, recordName: String, meetingName: String, time: Long, url: String) {
        val attachment = VideoAttachment()
        attachment.url = url
        // Created with no real file and zero sizes, then its attachment is replaced, so only the
        // url reaches the player.
        val videoMessage = MessageBuilder.createVideoMessage("", SessionTypeEnum.P2P, File(""), 0L, 0, 0, "")
        videoMessage.attachment = attachment

        val rtcMeetingRecordAttachment = RtcMeetingRecordAttachment()
        rtcMeetingRecordAttachment.recordName = recordName
        rtcMeetingRecordAttachment.meetingName = meetingName
        rtcMeetingRecordAttachment.time = time
        rtcMeetingRecordAttachment.url = url
        val message =
            MessageBuilder.createCustomMessage(null, SessionTypeEnum.P2P, rtcMeetingRecordAttachment)
        WatchVideoActivity.start(
            context, videoMessage, message
        )
    }

    /**
     * With pathType "url", each path is wrapped as WatchPictureData with its extension and zero or
     * empty other fields, for the search-result picture viewer. Any other pathType passes the list
     * unchanged to the multi-picture viewer. index is the starting picture in both.
     */
    override fun previewMultiPic(context: Context, pathType: String, index: Int, pathList: ArrayList<String>) {
        if (pathType == "url") {
            val dataList = ArrayList<WatchPictureData>()
            for (path in pathList) {
                val ext = FileUtil.getExtensionName(path)
                dataList.add(WatchPictureData(path, 0, "", ext, "", 0, "", 0))
            }
            WatchSearchInSessionPictureActivity.start(context, dataList, index)
        } else {
            WatchMultiPicActivity.start(context, index, pathList)
        }
    }

    /**
     * A URL path becomes a placeholder video message whose attachment holds the size and duration;
     * any other path is passed directly, and width, height and duration go unused.
     */
    override fun previewVideo(activity: Activity, path: String, width: Int, height: Int, duration: Long) {
        if (StringUtils.isURL(path)) {
            val videoMessage = MessageBuilder.createVideoMessage("", SessionTypeEnum.P2P, File(""), 0L, 0, 0, "")
            val attachment = VideoAttachment()
            attachment.url = path
            attachment.width = width
            attachment.height = height
            attachment.duration = duration
            videoMessage.attachment = attachment
            WatchVideoActivity.start(
                activity, videoMessage
            )
        } else {
            WatchVideoActivity.start(activity, path)
        }
    }
}
