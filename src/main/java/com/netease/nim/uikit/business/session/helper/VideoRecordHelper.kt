/*
 * Launches the system video-capture activity so it writes to a temp file, then, after the
 * recording returns, moves that file into video storage. Both steps find the temp file from the
 * fileName argument alone, so the caller must pass the same name to startRecordVideo and
 * getVideoFilePathFormIntent; nothing else links the two calls.
 */
package com.netease.nim.uikit.business.session.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.FileProviderUtils
import com.ixtavan.tata.library.utils.MD5
import com.netease.nim.uikit.common.util.file.AttachmentStore
import com.netease.nim.uikit.common.util.storage.StorageType
import com.netease.nim.uikit.common.util.storage.StorageUtil
import java.io.File

object VideoRecordHelper {
    /**
     * 开始录制视频
     * 必须有存储空间
     * @param maxRecordDuration 最大录制时长，单位秒 建议不设置
     */
    fun startRecordVideo(activity: Activity, fileName: String, maxRecordDuration: Int, captureRequestCode: Int) {
        // Returns without launching anything when space is short, so no result will arrive for
        // captureRequestCode.
        if (!StorageUtil.hasEnoughSpaceForWrite(activity, StorageType.TYPE_VIDEO, true)) {
            return
        }
        val videoFile = getVideoFile(activity, fileName)
        val intent = Intent()
        val uri: Uri
        // Lets the capture app open the content Uri of the temp file.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        uri = FileProviderUtils.uriFromFile(activity, videoFile)
        intent.action = MediaStore.ACTION_VIDEO_CAPTURE
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // 建议不设置
        if (maxRecordDuration != 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxRecordDuration)
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)

        activity.startActivityForResult(intent, captureRequestCode)
    }

    private fun getVideoFile(context: Context, fileName: String): File {
        val fullName = StorageUtil.getWritePath(context, fileName, StorageType.TYPE_TEMP)
        Blog.d("VideoCapture", "getVideoFile: $fullName")
        return File(fullName)
    }

    /**
     * Returns null if no file exists or the file is empty, deleting an empty one first. Otherwise
     * the file is moved into video storage under MD5.getStreamMD5 of the temp path plus .mp4, and
     * that new path is returned.
     */
    fun getVideoFilePathFormIntent(fileName: String): String? {
        val videoFile = getVideoFile(AppConfig.getApplication(), fileName)
        if (!videoFile.exists()) {
            Blog.d("VideoCapture", "videoFile:not exists")
            return null
        }
        if (videoFile.length() <= 0) {
            videoFile.delete()
            Blog.d("VideoCapture", "videoFile length is 0")
            return null
        }
        val sourcePath = videoFile.path
        val destPath = StorageUtil.getWritePath(MD5.getStreamMD5(sourcePath) + ".mp4", StorageType.TYPE_VIDEO)
        AttachmentStore.move(sourcePath, destPath)

        return destPath
    }
}
