/*
 * Downloads a URL into a local file as a cold Observable that emits whole percentages from 0 to
 * 100, and emits a value only when it changes. The transfer runs inside Observable.create, so the
 * blocking network and disk work happens on whatever thread the subscriber subscribes on.
 * downloadFileResumable appends to the bytes already on disk by asking the server for a range that
 * starts at the current file length. downloadFile rewrites the file from byte 0 and can send extra
 * request headers. Both create the missing parent directories before they open the file.
 */
package com.ixtavan.tata.common.utils

import com.ixtavan.tata.library.utils.Blog
import io.reactivex.Observable
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL

object DownloadUtil {

    /**
     * Resumes a partial download: the file's current length is both the write offset and the start
     * of the requested byte range, so calling it again after a cancel or failure continues where
     * the last run stopped.
     */
    fun downloadFileResumable(url: String, path: String): Observable<Int> {
        Blog.d("DownloadUtil", "downloadFileResumable: $url")
        return Observable.create { emitter ->
            var ios: InputStream? = null
            var rad: RandomAccessFile? = null
            try {
                val urlConn = URL(url).openConnection() as HttpURLConnection
                urlConn.requestMethod = "GET"
                urlConn.connectTimeout = 10 * 1000
                urlConn.readTimeout = 10 * 1000
                checkDownloadDir(path)
                rad = RandomAccessFile(path, "rw")
                // Example: a 5000-byte partial file gives lastPosition 5000 and the header
                // "bytes=5000-".
                val lastPosition = rad.length()
                Blog.d("DownloadUtil", "lastPosition: $lastPosition")
                rad.seek(lastPosition) //跳过已下载字节
                urlConn.setRequestProperty("Range", "bytes=$lastPosition-")
                val buffer = ByteArray(1024 * 8)
                // Reading responseCode sends the request, so the Range header above must be set
                // before this line or it is never sent.
                val status = urlConn.responseCode
                Blog.d("DownloadUtil", "status=: $status")
                // 416 means the requested range cannot be served, for example when the file on
                // disk is already as long as the remote one or longer; the file is deleted so the
                // next attempt starts empty.
                if (status == 416) { // 断点续传出错
                    File(path).delete()
                    emitter.onError(RuntimeException("断点续传出错 $url"))
                    rad.close()
                    return@create
                }
                // A full 200 reply starts again from byte 0, so the partial bytes are dropped.
                if (status == HttpURLConnection.HTTP_OK) {
                    rad.setLength(0)
                }
                ios = urlConn.inputStream
                var size: Int
                // After seek this equals lastPosition; after setLength(0) the file pointer drops
                // to 0, so a 200 reply counts from zero.
                var downloadSize = rad.filePointer //已下载的总长度
                val contentLength = urlConn.getHeaderField("Content-Length")?.toLongOrNull() ?: -1L
                // On a 206 reply Content-Length covers only the remaining bytes, so the bytes
                // already on disk are added: 5000 on disk plus 15000 remaining gives 20000.
                val totalSize = contentLength + downloadSize
                Blog.d("DownloadUtil", "totalSize: $totalSize")

                var lastProgress = 0
                while ((ios.read(buffer)).also { size = it } != -1) {
                    // A disposed subscriber stops the loop but keeps the partial file, so a later
                    // call can resume it.
                    if (emitter.isDisposed) {
                        Blog.d("DownloadUtil", "任务取消，停止下载")
                        break
                    }
                    downloadSize += size
                    // With 10000 of 20000 bytes written this gives 50; with no Content-Length the
                    // value stays at lastProgress, so nothing is emitted.
                    val progress = if (contentLength > 0) ((downloadSize * 100) / totalSize).toInt() else lastProgress //当前下载百分比
                    rad.write(buffer, 0, size)
                    if (progress != lastProgress) {
                        emitter.onNext(progress) //更新界面
                        lastProgress = progress
                    }
                }
                ios.close()
                rad.close()
                emitter.onComplete()
            } catch (e: Exception) {
                e.printStackTrace()
                Blog.e("DownloadUtil", "downloadFileResumable: $e")
                // The error is passed on only while someone is still subscribed.
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
                ios?.close()
                rad?.close()
                emitter.onComplete()
            }
        }
    }

    /**
     * Creates the missing parent directories of the target path so that RandomAccessFile can
     * create the file.
     */
    private fun checkDownloadDir(destFile: String) {
        val destFileFolder = File(destFile)
        if (!destFileFolder.parentFile.exists()) {
            destFileFolder.parentFile.mkdirs()
        }
    }

    /**
     * event stream download, return download progress [0,100]
     */
    fun downloadFile(url: String, destFile: String, header: Map<String, String>? = null): Observable<Int> {
        Blog.d("downloadFile", "downloadFile: $url")
        return Observable.create { emitter ->
            val connection by lazy { URL(url).openConnection() as HttpURLConnection }
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            try {
                val folder = File(destFile).parentFile
                if (folder!=null && !folder.exists()) {
                    folder.mkdirs()
                }

                header?.forEach {
                    connection.setRequestProperty(it.key, it.value)
                }

                connection.setRequestProperty("Connection", "keep-alive") // 设置持续连接
                // Reading the content length connects, so the headers must all be set before this
                // line; it is -1 when the server sends no length, and then no progress is emitted.
                val totalSize = connection.contentLength.toLong()
                Blog.d("DownloadUtil", "downloadFile: content length = $totalSize")
                // FileOutputStream truncates any existing file, so this method never resumes.
                outputStream = FileOutputStream(destFile)
                inputStream = connection.inputStream

                var downloadedSize = 0L
                var lastProgress = 0

                val bufferSize = 8 * 1024
                val buffer = ByteArray(bufferSize)
                var bytesRead = 0
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    downloadedSize += bytesRead
                    val progress = if (totalSize > 0) (100 * downloadedSize / totalSize).toInt() else lastProgress
                    outputStream.write(buffer, 0, bytesRead)
                    if (progress != lastProgress) {
                        emitter.onNext(progress)
                        lastProgress = progress
                    }
                }
                outputStream.flush()
            } catch (e: IOException) {
                e.printStackTrace()
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            } finally {
                inputStream?.closeQuietly()
                outputStream?.closeQuietly()
            }
            // Runs after the try, catch and finally, whether the loop ended normally or an
            // IOException was caught.
            emitter.onComplete()
        }
    }

    /**
     * Swallows errors from close so that a failure to close one stream does not skip closing the
     * other.
     */
    private fun Closeable.closeQuietly() {
        try {
            close()
        } catch (ignored: Exception) {
        }
    }
}
