/*
 * Downloads an app upgrade APK in the background over Wi-Fi and checks it against an expected MD5.
 * A Wi-Fi network callback starts a check of the cached file for the current version. A matching
 * hash marks the upgrade ready; otherwise a resumable download starts, is retried, and is verified
 * again on completion. The shared fields newVersionInfo, isDownloadComplete and
 * downloadInBackgroundDisposable gate duplicate work, and newVersionInfo must be assigned before
 * any download runs. Progress and results go to a weakly held callback, and after a verified
 * download the other .apk files in the external cache are deleted.
 */
package com.ixtavan.tata.common.version

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.text.TextUtils

import com.ixtavan.tata.common.rx.RetryWithFunction
import com.ixtavan.tata.common.utils.DownloadUtil
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.MD5
import com.ixtavan.tata.library.utils.NetworkUtil

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.io.File
import java.lang.ref.WeakReference

/**
 * @Description: app版本更新后台下载工具类
 */
object AppUpgradeDownloadUtil {
    private const val TAG = "AppUpgradeDownloadUtil"

    /**
     * 新版本xinxi
     */
    lateinit var newVersionInfo: NewVersionInfo

    /**
     * 下载文件是否下载完成
     */
    var isDownloadComplete = false

    /**
     * 下载文件回调
     */
    var downloadCallback: WeakReference<DownLoadCallBack>? = null

    /**
     * 后台下载任务
     */
    var downloadInBackgroundDisposable: Disposable? = null

    /**
     * 注册连接状态改变监听
     */
    fun registerNetworkCallback() {
        //1、生成NetworkRequest对象
        val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()

        val mNetworkCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
            //网络连接成功回调
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                Blog.d(TAG, "appUpgradeLog->wifi onAvailable:")
                // A check starts only when no download is running, version info has been assigned,
                // and the file is not yet verified. isInitialized avoids an
                // UninitializedPropertyAccessException on the lateinit field.
                if (downloadInBackgroundDisposable == null
                        && this@AppUpgradeDownloadUtil::newVersionInfo.isInitialized
                        && !isDownloadComplete) {
                    Blog.d(TAG, "appUpgradeLog->checkAndStartDownloadByWifi")
                    checkAndStartDownloadByWifi()
                }

            }

            //网络丢失的回调
            override fun onLost(network: Network) {
                super.onLost(network)
                Blog.d(TAG, "appUpgradeLog->wifi onLost: ")
            }
        }
        //2、获取ConnectivityManager
        val manager = AppConfig.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        //3、注册回调监听
        manager.registerNetworkCallback(request, mNetworkCallback)
    }

    /**
     * 检查下载文件是否存在，如果不存在则处于wifi状态时开启apk文件后台下载异步任务
     */
    private fun checkAndStartDownloadByWifi() {
        val toDownloadFile = getToDownloadFile(newVersionInfo.versionName)
        // The hash is computed inside fromCallable before ioToMain is applied. A missing file
        // yields an empty string instead of a hash.
        Observable.fromCallable {
            if (toDownloadFile.exists()) {
                MD5.getFileMD5(toDownloadFile)
            } else {
                ""
            }
        }
                .ioToMain()
                .subscribe({
                    Blog.i(TAG, "appUpgradeLog->本地md5：" + it)
                    Blog.i(TAG, "appUpgradeLog->灰度md5：" + newVersionInfo.apkMd5)
                    // An existing file whose hash equals the expected one is reused. It is flagged
                    // complete and the callback is told it is ready, so nothing is downloaded.
                    if (it == newVersionInfo.apkMd5) {
                        isDownloadComplete = true
                        downloadCallback?.let {
                            it.get()?.updateAlready()
                        }
                        Blog.i(TAG, "appUpgradeLog->待下载文件已存在，用户可点击安装，不执行后台下载任务")
                    } else {
                        //存在后台下载任务，不执行后台下载任务
                        if (downloadInBackgroundDisposable != null) {
                            Blog.i(TAG, "appUpgradeLog->当前已有后台下载任务，不执行后台下载任务")
                            return@subscribe
                        }
                        if (!NetworkUtil.isWifi(AppConfig.getApplication())) {
                            Blog.i(TAG, "appUpgradeLog->当前网络非wifi状态，不执行后台下载任务")
                            return@subscribe
                        }
                        downloadInBackground(newVersionInfo.apkUrl, toDownloadFile.absolutePath)
                    }
                }, {
                    it.printStackTrace()
                })
    }

    fun getToDownloadFile(versionName: String): File {
        // Files are named after the version, so "2.1.0" becomes "2.1.0.apk" in the external cache
        // dir. An empty version name falls back to a fixed name.
        return File(AppConfig.getApplication().externalCacheDir, ((if (TextUtils.isEmpty(versionName)) "ei" else versionName) + ".apk"))
    }

    /**
     * 后台下载apk
     */
    fun downloadInBackground(url: String, path: String) {
        Blog.i(TAG, "appUpgradeLog->开始下载...")
        Blog.i(TAG, "appUpgradeLog->url=" + url)
        Blog.i(TAG, "appUpgradeLog->path=" + path)
        downloadInBackgroundDisposable = DownloadUtil.downloadFileResumable(url, path)
                .retryWhen(RetryWithFunction(20))
                .doOnComplete {
                    val downloadedFile = File(path)
                    val fileMd5 = MD5.getFileMD5(downloadedFile)
                    if (fileMd5 != newVersionInfo.apkMd5) {
                        Blog.e(TAG, "appUpgradeLog->下载文件md5不匹配：" + fileMd5)
                        downloadedFile.delete()
                        throw IllegalStateException("apk md5 mismatch")
                    }
                }
                .ioToMain()
                .subscribe({ progress ->
                    downloadCallback?.let {
                        it.get()?.updateProgress(progress)
                    }
                    Blog.i(TAG, "appUpgradeLog->下载进度:progress=" + progress)
                }, {
                    Blog.e(TAG, "appUpgradeLog->下载异常:" + it.message)
                    it.printStackTrace()
                    downloadCallback?.let {
                        it.get()?.updateFailed()
                    }
                    // Clearing the disposable lets a later Wi-Fi onAvailable start a new attempt.
                    if (downloadInBackgroundDisposable != null) {
                        downloadInBackgroundDisposable!!.dispose()
                    }
                    downloadInBackgroundDisposable = null

                }, {
                    isDownloadComplete = true
                    Blog.i(TAG, "appUpgradeLog->下载完成")
                    downloadCallback?.let {
                        it.get()?.downloadComplete()
                    }
                    // Other .apk files are removed only after the new file has passed the hash
                    // check, and the file at path is kept.
                    deleteOlderVersionFile(path)
                    if (downloadInBackgroundDisposable != null) {
                        downloadInBackgroundDisposable!!.dispose()
                    }
                    downloadInBackgroundDisposable = null
                })
    }

    private fun deleteOlderVersionFile(path: String?) {
        val cacheDir = AppConfig.getApplication().externalCacheDir
        if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory) {
            cacheDir.listFiles()?.takeIf { it.isNotEmpty() }?.forEach {
                if (!it.isDirectory && !TextUtils.equals(it.absolutePath, path) && it.name.endsWith(".apk")) {
                    it.delete()
                    Blog.i(TAG, "appUpgradeLog->删除旧版本apk ${it.name}")
                }
            }
        }
    }

    fun releaseCallback() {
        // The running download continues, but its progress and result updates are skipped while no
        // callback is set.
        downloadCallback = null
    }
}
