/*
 * Reads a local video file's cover frame and metadata into public fields of a shared, lazily
 * created instance. generateVideoInfo must run before the fields are read. It clears them, opens a
 * MediaMetadataRetriever, then fills cover path, width, height, duration and rotation in that
 * order, releasing the retriever afterwards. All users of the instance share these fields, so a
 * later call overwrites earlier results.
 */
package com.netease.nim.uikit.common.util

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import android.media.MediaMetadataRetriever.OPTION_CLOSEST_SYNC
import android.text.TextUtils
import com.ixtavan.tata.library.utils.Blog
import com.netease.nim.uikit.common.util.storage.StorageType
import com.netease.nim.uikit.common.util.storage.StorageUtil
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.JvmStatic

class VideoUtils {
    companion object {
        const val TAG = "VideoUtils"

        /**
         * 单例对象，线程安全
         */
        @get:JvmName("instance")
        private val instance: VideoUtils by lazy {
            VideoUtils()
        }

        /**
         * 单例获取函数
         * @return VideoUtils
         */
        @JvmStatic
        fun getInstance(): VideoUtils {
            return instance
        }
    }

    /*视频封面，宽，高，时长、角度*/
    var videoFirstFrame: String = ""
    /**
     * Width, height, duration and rotation stay 0 when the metadata is missing or generation stops
     * early.
     */
    var videoWidth: Int = 0
    var videoHeight: Int = 0
    var videoDuration: Long = 0
    var videoRotation: Int = 0

    /**
     * 主程序入口
     */
    fun generateVideoInfo(videoPath: String) {
        // Resetting first means an early return leaves defaults rather than values from the
        // previous video.
        resetValue()
        if (TextUtils.isEmpty(videoPath)) {
            Blog.d(TAG, "getVideoInfo.videoPath is Empty.videoPath:$videoPath",)
            return
        }
        val file = File(videoPath)
        if (!file.exists()) {
            Blog.d(TAG, "getVideoInfo.File doesn't exist. videoPath:$videoPath",)
            return
        }
        val retriever = MediaMetadataRetriever()
        try {
            // If any step below throws, fields assigned before it keep their new values and later
            // ones stay at the reset defaults. For example, a failed width parse leaves the cover
            // path set and the width at 0.
            retriever.setDataSource(videoPath)
            videoFirstFrame = getVideoFirstFrame(retriever, file)
            videoWidth = getVideoWidth(retriever)
            videoHeight = getVideoHeight(retriever)
            videoDuration = getVideoDuration(retriever)
            videoRotation = getVideoRotation(retriever)
            Blog.d(TAG, "getVideoInfo videoWidth:$videoWidth videoHeight:$videoHeight videoDuration:$videoDuration videoRotation:$videoRotation",)
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, "getVideoInfo error!" + e.message)
        } finally {
            // Runs after both success and failure, so the retriever is released in every case
            // after it is created.
            retriever.release()
        }
    }

    // 视频封面，宽，高，时长、角度
    private fun resetValue() {
        videoFirstFrame = ""
        videoWidth = 0
        videoHeight = 0
        videoDuration = 0
        videoRotation = 0
    }

    /**
     * 将bitmap保存到file
     */
    private fun saveBitmapToFile(bitmap: Bitmap, filePath: String): Boolean {
        // Nullable so the finally block closes the stream only when opening it succeeded.
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(File(filePath))
            // JPEG at quality 100. The Boolean result of compress is not checked, so only an
            // exception makes this method return false.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush() // 刷新输出流
        } catch (e: Exception) { //捕获异常
            e.printStackTrace()
            Blog.e(TAG, "saveBitmapToFile error!" + e.message)
            return false
        } finally { // 关闭文件流
            out?.close()
        }
        return true
    }

    // 获取视频第一帧画面
    private fun getVideoFirstFrame(retriever: MediaMetadataRetriever, videoFile: File): String {
        // The cover is named after the video's base name, so clip.mp4 becomes clip.jpeg. Videos
        // with the same base name map to the same cover name.
        val fileNameType = "${videoFile.nameWithoutExtension}.jpeg"
        val path = StorageUtil.getWritePath(fileNameType, StorageType.TYPE_IMAGE)
        // With no writable path, no frame is decoded and the cover stays empty.
        if (TextUtils.isEmpty(path)) return ""
        // OPTION_CLOSEST_SYNC picks the sync frame nearest time 0. The result can be null.
        val bitmap = retriever.getFrameAtTime(0, OPTION_CLOSEST_SYNC)
        if (null != bitmap) {
            // The path is returned only after the bitmap has been written.
            return if (!saveBitmapToFile(bitmap, path)) "" else path
        }
        return ""
    }

    // 获取时长
    private fun getVideoDuration(retriever: MediaMetadataRetriever): Long {
        val dur = retriever.extractMetadata(METADATA_KEY_DURATION)
        // A missing duration gives 0. A non-numeric value throws NumberFormatException, which
        // generateVideoInfo catches.
        return dur?.toLong() ?: 0L
    }

    // 获取宽度
    private fun getVideoWidth(retriever: MediaMetadataRetriever): Int {
        // A missing value falls back to "0". A non-numeric one throws and is caught by
        // generateVideoInfo.
        val w = retriever.extractMetadata(METADATA_KEY_VIDEO_WIDTH) ?: "0"
        return w.toInt()
    }

    // 获取高度
    private fun getVideoHeight(retriever: MediaMetadataRetriever): Int {
        val h = retriever.extractMetadata(METADATA_KEY_VIDEO_HEIGHT) ?: "0"
        return h.toInt()
    }

    // 获取角度
    private fun getVideoRotation(retriever: MediaMetadataRetriever): Int {
        // Rotation is read as a number string such as "90".
        val r = retriever.extractMetadata(METADATA_KEY_VIDEO_ROTATION) ?: "0"
        return r.toInt()
    }

}
