/*
 * Turns content URIs from a system share into data the app can send: a local file path, video
 * details with a first frame, the first URL in a text, or a link preview request. getFilePath
 * first reads the MediaStore DATA column and keeps that path if it is readable; otherwise it
 * copies the stream into share_temp under the external cache and returns the copy's path.
 * getVideoInfo depends on getFilePath, and also reads duration and size through a MediaPlayer and
 * the frame through MediaMetadataRetriever. A single lazily created instance holds the resolver,
 * the temp folder and the compiled URL pattern.
 */
package com.ixtavan.tata.message.share

import android.database.Cursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.provider.MediaStore

import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.FileUtil
import com.netease.nim.uikit.api.NimUIKit

import io.github.ponnamkarthik.richlinkpreview.ResponseListener
import io.github.ponnamkarthik.richlinkpreview.RichPreview

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.util.regex.Pattern

class SystemShareHelper private constructor() {
    data class VideoInfo(
        val path: String,
        val duration: Long,
        val width: Int,
        val height: Int,
        val firstFrame: Bitmap
    )

    /**
     * Copies made by getFilePathByCopy are written here, and init creates the folder once.
     */
    private val shareTempDir = File(AppConfig.getApplication().externalCacheDir, "share_temp")
    private val contentResolver = AppConfig.getApplication().contentResolver
    private var urlRegex = "https?://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]"
    private val urlPattern = Pattern.compile(urlRegex)

    init {
        if (!shareTempDir.exists()) {
            shareTempDir.mkdirs()
        }
    }

    fun getFileType(uri: Uri): String {
        // Falls back to a wildcard MIME type when the resolver reports none.
        return contentResolver.getType(uri) ?: "*/*"
    }

    fun getVideoInfo(uri: Uri): VideoInfo? {
        val media = MediaMetadataRetriever()
        try {
            val start = System.currentTimeMillis()
            media.setDataSource(AppConfig.getApplication(), uri)

            // If there is neither a readable path nor a copy, the whole result is null, even
            // though the retriever opened the URI.
            val path = getFilePath(uri) ?: return null

            val mediaPlayer = getVideoMediaPlayer(uri)
            // If MediaPlayer.create fails, duration becomes 0 and the size becomes 1x1.
            val duration = mediaPlayer?.duration?.toLong() ?: 0L
            val mediaHeight = mediaPlayer?.videoHeight ?: 1
            val mediaWidth = mediaPlayer?.videoWidth ?: 1
            mediaPlayer?.release()

            // When no frame can be extracted, a blank ARGB bitmap of the reported size is used, so
            // firstFrame is never null.
            val firstFrame = media.frameAtTime
                ?: Bitmap.createBitmap(mediaWidth, mediaHeight, Bitmap.Config.ARGB_8888)

            Blog.d(TAG, "getVideoInfo: cost ${System.currentTimeMillis() - start}")

            return VideoInfo(path, duration, mediaWidth, mediaHeight, firstFrame)
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, e.message.toString())
        } finally {
            // The retriever is released on every path. The player is released only once its values
            // have been read.
            media.release()
        }
        return null
    }

    fun getLinkFromText(text: String): String? {
        val matcher = urlPattern.matcher(text)
        // Only the first URL in the text is returned.
        if (matcher.find()) {
            return matcher.group()
        }
        return null
    }

    private fun getFilePathByCopy(contentUri: Uri): String? {
        var ins: InputStream? = null
        var out: FileOutputStream? = null
        try {
            var size: Long?

            val start = System.currentTimeMillis()
            // The file name comes from the URI path, and a file with the same name in share_temp
            // is overwritten.
            val fileName = FileUtil.getFileNameFromPath(contentUri.path)
            val file = File(shareTempDir, fileName)
            val baseDir = shareTempDir.canonicalPath + File.separator
            // A name such as "../x" resolves outside share_temp, fails this prefix check and
            // returns null.
            if (!file.canonicalPath.startsWith(baseDir)) {
                Blog.e(TAG, "getFilePathByCopy: invalid file name for $contentUri")
                return null
            }
            out = file.outputStream()
            ins = contentResolver.openInputStream(contentUri)
            size = ins?.copyTo(out)
            // An empty copy returns null, but the empty file is left in place.
            if (size == 0L) return null
            val path = file.absoluteFile
            val elapsed = System.currentTimeMillis() - start
            Blog.d(TAG, "getFilePathByCopy: file=$path, cost $elapsed")
            return file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, e.message.toString())
        } finally {
            FileUtil.closeQuietly(out)
            FileUtil.closeQuietly(ins)
        }
        return null
    }

    @Suppress("DEPRECATION")
    private fun getRealPathFromURI(contentUri: Uri): String? {
        val start = System.currentTimeMillis()
        var cursor: Cursor? = null
        var path: String? = null
        try {
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            cursor = contentResolver.query(contentUri, projection, null, null, null)
            // If the query returns null or has no rows, the exception is caught below and path
            // stays null.
            val column_index = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor!!.moveToFirst()
            path = cursor.getString(column_index)
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, e.toString())
        } finally {
            cursor?.close()
        }
        val elapsed = System.currentTimeMillis() - start
        Blog.d(TAG, "getRealPathFromURI contentUri - $contentUri, path= $path, cost $elapsed")
        return path
    }

    fun getImagePath(uri: Uri): String? {
        return getFilePath(uri)
    }

    fun getFilePath(uri: Uri): String? {
        val path = getRealPathFromURI(uri)
        // A MediaStore path is used only when FileUtil reports it readable. Otherwise the content
        // is copied.
        return if (path != null && FileUtil.isFileCanRead(path)) {
            path
        } else {
            getFilePathByCopy(uri)
        }
    }

    fun getLinkPreviewData(url: String, listener: ResponseListener) {
        try {
            // Building a URL here only checks the syntax. A malformed string reaches
            // listener.onError instead of RichPreview.
            URL(url)
            RichPreview(listener).getPreview(url)
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onError(e)
        }
    }

    private fun getVideoMediaPlayer(uri: Uri): MediaPlayer? {
        return try {
            // MediaPlayer.create returns null when it cannot prepare the URI, and thrown
            // exceptions are also mapped to null.
            MediaPlayer.create(NimUIKit.getContext(), uri)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object {
        private const val TAG = "SharedDataHelper"

        fun getInstance() = instance

        /**
         * Java sees this getter as instance(), so it does not clash with the explicit
         * getInstance().
         */
        @get:JvmName("instance")
        val instance by lazy { SystemShareHelper() }
    }
}
