/*
 * Holds one video-download callback and one picture-save callback on a lazily created shared
 * instance. Code that triggers a share action reaches whichever callback was registered last. Also
 * checks whether a downloaded video matches an expected MD5.
 */
package com.netease.nim.uikit.common.util.share

import android.text.TextUtils
import com.ixtavan.tata.library.utils.MD5
import com.netease.nim.uikit.business.session.helper.MessageHelper
import java.io.File
import kotlin.jvm.JvmStatic

class ShareInterfaceUtils {
    /**
     * Set only through setVideoDownload, while pictureSave is assigned directly.
     */
    private var videoDownload: VideoDownload? = null
    var pictureSave: PictureSave? = null

    interface VideoDownload {
        fun onDownloadVideo()
    }

    interface PictureSave {
        fun onSavePicture()
    }

    companion object {
        const val TAG = "ShareInterfaceUtils"

        /**
         * 单例对象，线程安全
         */
        @get:JvmName("instance")
        private val instance: ShareInterfaceUtils by lazy {
            ShareInterfaceUtils()
        }

        /**
         * 单例获取函数
         * @return ShareInterfaceUtils
         */
        @JvmStatic
        fun getInstance(): ShareInterfaceUtils {
            return instance
        }
    }

    /**
     * 判断本地视频已下载并且视频的md5是否和原视频一样
     * @return Boolean
     */
    fun isVideoHasDownloaded(url: String?, md5: String?): Boolean {
        // Returns false before any hashing when MessageHelper reports no local copy.
        if (!MessageHelper.isVideoDownLoaded(url)) return false
        // A missing or blank expected hash counts as not downloaded, so a file that cannot be
        // verified is treated as absent.
        return if (md5.isNullOrBlank()) {
            false
        } else {
            val path = MessageHelper.getVideoReadPath(url)
            val localMd5 = MD5.getFileMD5(File(path))
            // The comparison is case-sensitive, and a null local hash never equals the non-null
            // expected one.
            TextUtils.equals(localMd5, md5)
        }
    }

    fun downloadVideo() {
        // Does nothing when no callback is registered; each setVideoDownload replaces the previous
        // one.
        videoDownload?.onDownloadVideo()
    }

    fun savePicture() {
        pictureSave?.onSavePicture()
    }

    fun setVideoDownload(videoDownload: VideoDownload) {
        this.videoDownload = videoDownload
    }
}
