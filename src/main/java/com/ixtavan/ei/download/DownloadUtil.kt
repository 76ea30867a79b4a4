/*
 * Downloads an HTTP resource to a local file and reports whole-percent progress through RxJava
 * Observables. Nothing runs until an Observable is subscribed, and the network and file work then
 * runs on the subscribing thread. downloadFile1 resumes from the bytes already on disk by sending
 * a Range header. It keeps its shared Observable in tasksQueue under the URL, so isTaskExecuting
 * and getExecutingTask can find a running download, and it drops the entry once the body ends.
 * downloadFile always rewrites the target from the start and emits plain Int percents, with no
 * task tracking.
 */
package com.ixtavan.ei.download

import com.ixtavan.ei.common.utils.XLog
import io.reactivex.Observable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL

object DownloadUtil {
    private val TAG = "DownloadUtil"
    /**
     * Emitted by downloadFile1; progress is a whole percent computed from bytes on disk plus bytes
     * read, and url tells which task it belongs to.
     */
    class DownloadState(var progress: Int, var url: String)
    //正在下载的任务随着下载进度的进行修改 Observable中的状态
    //下载完毕或取消从队列中移除
    private var tasksQueue: MutableMap<String, Any> = mutableMapOf()


    /**
     * 开始下载任务
     */
    fun downloadFile1(url:String, path:String ): Observable<DownloadState> {
            /**
             * The body is shared by concurrent subscribers, and the task is registered in tasksQueue
             * as soon as this method returns.
             */
            lateinit var observable: Observable<DownloadState>
            /**
             * Because of share(), a subscriber arriving while the download runs joins it, but
             * subscribing after it has finished runs the body again, resuming from the file
             * length.
             */
            observable = Observable.create<DownloadState> { emitter ->
                val downloadUrl = URL(url)
                // openConnection does not send anything yet, so headers and timeouts can still be
                // set until responseCode is read below.
                val httpConnection = downloadUrl.openConnection() as HttpURLConnection
                var inputStream : InputStream? = null
                var file : RandomAccessFile? = null
                try {
                    var currentProgress = 0
                    //设置连接方式
                    httpConnection.requestMethod = "GET"
                    //设置连接超时
                    httpConnection.connectTimeout = 10000
                    //设置读取超时
                    httpConnection.readTimeout = 10000
                    checkDownloadDir(path)
                    // Mode "rw" creates the file when missing, so a length of 0 means a fresh
                    // download.
                    file = RandomAccessFile(path, "rw")
                    var lastPosition = file.length()
                    XLog.d(TAG, "lastPosition: $lastPosition")
                    // Writes append after the existing bytes: with 4096 bytes on disk the request
                    // asks for bytes=4096- and writing starts at offset 4096.
                    file.seek(lastPosition)
                    httpConnection.setRequestProperty("Range", "bytes=$lastPosition-")
                    //创建字节流 缓冲区大小配置
                    val bs = ByteArray(8 * 1024)
                    // Reading responseCode sends the request, so the Range header and timeouts
                    // must already be set.
                    val status = httpConnection.responseCode
                    XLog.d(TAG, "status=: $status")
                    // A 200 reply carries the whole body, so any partial bytes are discarded.
                    if (status == HttpURLConnection.HTTP_OK && lastPosition > 0) {
                        // setLength(0) also moves the file pointer back to 0, so the full body is
                        // written from the start.
                        file.setLength(0)
                        lastPosition = 0
                    }
                    // The partial file is deleted so that the next call starts from zero;
                    // return@create still passes through the finally block, which closes the file.
                    if (status == 416) {
                        val destFile = File(path)
                        destFile.delete()
                        emitter.onError(RuntimeException("断点续传出错"))
                        if (tasksQueue[url] === observable) tasksQueue.remove(url)
                        return@create
                    }
                    inputStream = httpConnection.inputStream
                    //上次的下载位置 + 本次返回的内容长度
                    var totalSize = if (httpConnection.contentLength < 0) 0L else lastPosition + httpConnection.contentLength
                    XLog.d(TAG, "totalSize: $totalSize")
                    var length: Int
                    //用于保存当前下载的长度
                    var currentSize: Long = lastPosition
                    while (true) {
                        length = inputStream.read(bs)
                        // Disposal also ends the loop, leaving the partial file for a later resume
                        // without emitting an error.
                        if (length != -1 && !emitter.isDisposed) {
                            //已下载的文件大小
                            currentSize += length
                            //当前下载进度百分比 = 已下载的文件大小 * 100 / 文件总大小
                            var progress = if (totalSize > 0) (100 * currentSize / totalSize).toInt() else currentProgress
                            file.write(bs, 0, length)
                            // At most one event per percent step, not one per 8 KB buffer.
                            if (progress != currentProgress) {
                                emitter.onNext(DownloadState(progress, url))
                                currentProgress = progress
                            }
                        } else {
                            break
                        }
                    }
                } catch (e: Exception) {
                    XLog.d(TAG, "donwload error : ${e.stackTraceToString()}")
                    e.printStackTrace()
                    if (!emitter.isDisposed) {
                        emitter.onError(e)
                        XLog.d(TAG, e.message.toString())
                    }
                } finally {
                    inputStream?.close()
                    file?.close()
                    // Runs on success, failure and 416 alike, so isTaskExecuting turns false once
                    // the body ends, unless a later call has replaced this entry.
                    if (tasksQueue[url] === observable) tasksQueue.remove(url)
                }
                emitter.onComplete()
            }.share()
        XLog.d(TAG, "task put :" + observable)

        tasksQueue.put(url, observable)
            return observable
    }

    /**
     * True from the downloadFile1 call until its body finishes, even before anyone subscribes.
     */
    fun isTaskExecuting(url: String): Boolean {
             return tasksQueue.containsKey(url)
    }

    /**
     * Returns the stored shared Observable so another subscriber can follow an existing download;
     * null when none is registered.
     */
    fun getExecutingTask(url: String): Observable<DownloadState>? {
      return tasksQueue[url]?.let {
            XLog.d(TAG, "task get :" + tasksQueue[url])
            tasksQueue[url] as Observable<DownloadState>
        }
    }



    /**
     * 检查文件是否存在，不存在创建父级目录
     * @param destFile
     */
    private fun checkDownloadDir(destFile: String?) {
        // Only missing parent directories are created here; the file itself is created by
        // RandomAccessFile.
        val file = File(destFile!!)
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
    }

    /**
     * Truncates destFile on every run (append=false), sends no Range header and sets no timeouts,
     * and emits Int percents.
     */
    fun downloadFile(
            url: String,
             destFile: String
    ): Observable<Int> {
        return Observable.create { emitter ->
            var bis: InputStream? = null
            var fos: FileOutputStream? = null
            try {
                val downloadUrl = URL(url)
                val connection = downloadUrl.openConnection() as HttpURLConnection
                val destFile = File(destFile)
                if (!destFile.parentFile.exists()) {
                    destFile.parentFile.mkdirs()
                }
                var lastProgress = 0
                connection.setRequestProperty("Connection", "keep-alive")
                // Reading contentLength sends the request, so the keep-alive header must be set
                // first; -1 means unknown and keeps progress at its last value.
                val conlen = connection.contentLength
                XLog.d("DownloadUtil", "downloadFile: content length = $conlen")
                fos = FileOutputStream(destFile, false)
                bis = connection.inputStream
                val bs = ByteArray(8 * 1024)
                var len: Int
                var totalread = 0L
                while (bis.read(bs).also { len = it } != -1) {
                    totalread += len.toLong()
                    // e.g. 3000 bytes read of 12000 gives 25.
                    val progress = if (conlen > 0) totalread * 100 / conlen else lastProgress.toLong()
                    fos.write(bs, 0, len)
                    if (progress.toInt() != lastProgress) {
                        emitter.onNext(progress.toInt())
                        lastProgress = progress.toInt()
                    }
                }
                fos.flush()
            } catch (e: IOException) {
                e.printStackTrace()
                emitter.onError(e)
            } finally {
                try {
                    bis?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    fos?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            emitter.onComplete()
        }
    }

}
