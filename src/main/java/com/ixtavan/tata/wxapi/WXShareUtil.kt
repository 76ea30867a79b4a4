/*
 * Shares web pages, images and videos to WeChat through one lazily created IWXAPI, which the share
 * and check methods reach through getWxApi. Each share builds a media object and wraps it in a
 * WXMediaMessage with a PNG thumbnail from bmpToByteArray. It then sends a SendMessageToWX.Req
 * whose transaction is a type prefix plus the current time. Thumbnail downloads and file decoding
 * for web page, video and file-image shares run on the AppExecutors disk executor, while the
 * checks for an installed client and its API level run on the caller's thread and end the share
 * with a toast. Helpers capture a WebView as a bitmap, save a bitmap into an app-private shareData
 * folder as an Observable, and expose files to other apps as FileProvider URIs.
 */
package com.ixtavan.tata.wxapi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.media.ExifInterface
import android.text.TextUtils
import android.webkit.WebView

import androidx.core.content.FileProvider
import androidx.core.util.Pair

import com.ixtavan.tata.library.AppExecutors
import com.ixtavan.tata.library.R
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.MediaType
import com.ixtavan.tata.library.utils.SaveMediaUtils
import com.ixtavan.tata.library.utils.showToast
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URL

object WXShareUtil {

    private const val TAG = "WXShareUtil"

    /**
     * Stays null until regToWx first runs, then is kept for the life of the process.
     */
    private var wxApi: IWXAPI? = null

    /**
     * Registration always runs before the value is returned, so the non-null assertion holds after
     * the first call.
     */
    fun getWxApi(): IWXAPI {
        regToWx()
        return wxApi!!
    }

    /**
     * Does work only while wxApi is null. It creates the API against the application context,
     * registers the app id, and adds a receiver that repeats registerApp on each refresh
     * broadcast, so later calls do nothing.
     */
    private fun regToWx() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(AppConfig.getApplication(), "YOUR_WECHAT_APP_ID", true)
            //将应用的appid注册到微信
            wxApi?.registerApp("YOUR_WECHAT_APP_ID")
            //建议动态监听微信启动广播进行注册到微信
            AppConfig.getApplication().registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // 将该app注册到微信
                    wxApi?.registerApp("YOUR_WECHAT_APP_ID")
                }
            }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        }
    }

    /**
     * Validates on the calling thread, then hands the build and send to a background executor
     * because weChatShare opens a network stream for the thumbnail.
     */
    fun shareToWeChat(scene: Int, webPageUrl: String, title: String, desc: String, imageUrl: String) {
        Blog.d(
            TAG, "scene:$scene webPageUrl:$webPageUrl title:$title desc:$desc imageUrl:$imageUrl"
        )
        if (!getWxApi().isWXAppInstalled) {
            showToast(AppConfig.getApplication().resources.getString(R.string.common_install_we_chat_tips))
            return
        }

        // Only timeline shares need the extra API-level check; other scenes go straight to the
        // executor.
        if (scene == SendMessageToWX.Req.WXSceneTimeline) {
            val wxSdkVersion = getWxApi().wxAppSupportAPI
            if (wxSdkVersion < Build.TIMELINE_SUPPORTED_SDK_INT) {//判断当前版本是否支持朋友圈
                showToast(
                    AppConfig.getApplication()
                        .resources
                        .getString(R.string.common_we_chat_version_low_tips)
                )
                return
            }
        }

        AppExecutors.getInstance().diskIO().execute {
            weChatShare(scene, webPageUrl, title, desc, imageUrl)
        }
    }

    /**
     * Must run off the main thread, since it downloads imageUrl through URL.openStream before
     * sending.
     */
    private fun weChatShare(scene: Int, webPageUrl: String, title: String, desc: String, imageUrl: String) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = webPageUrl
        val msg = WXMediaMessage(webpage)
        msg.title = title
        // An empty title falls back to the page URL, and an empty desc falls back to a fixed
        // default text.
        if (TextUtils.isEmpty(title)) {
            msg.title = webPageUrl
        } else {
            msg.title = title
        }
        if (TextUtils.isEmpty(desc)) {
            msg.description = "创造美好成为美好"
        } else {
            msg.description = desc
        }
        // Any exception while loading, decoding or scaling the image is only printed, and the
        // message is still sent without thumbData.
        try {
            val myBitmap = URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
            // Forces 150x150 whatever the aspect ratio. createScaledBitmap can return the same
            // object when no scaling is needed, so the source is recycled only when a new bitmap
            // comes back.
            val thumbBmp = Bitmap.createScaledBitmap(myBitmap, 150, 150, true)
            if (thumbBmp !== myBitmap) {
                myBitmap.recycle()
            }
            msg.thumbData = bmpToByteArray(thumbBmp, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = scene

        getWxApi().sendReq(req)
    }

    /**
     * Encodes as PNG, which is lossless, so the quality of 100 has no effect. When needRecycle is
     * true, bmp is recycled before returning and the caller must not use it afterwards.
     */
    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        // The bytes are copied out before close; closing a ByteArrayOutputStream has no effect, so
        // the catch below never changes the result.
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * A null type yields only the millisecond timestamp; otherwise the type is prefixed, so "img"
     * at time 12345 gives "img12345". Two calls with the same type in the same millisecond produce
     * the same string.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    fun captureWebView(webView: WebView): Bitmap? {
        try {
            val scale = webView.scale
            // The full content height is multiplied by the current scale and rounded by adding
            // 0.5, so 1000 at scale 2.5 gives 2500. The bitmap therefore covers the whole page,
            // not just the visible area.
            val height = (webView.contentHeight * scale + 0.5).toInt()
            val width = webView.width
            // RGB_565 uses half the memory of ARGB_8888 and drops alpha. A zero width or height,
            // for example before layout, makes createBitmap throw, and the method returns null.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            webView.draw(canvas)
            return bitmap
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Sends the image by FileProvider URI rather than by bytes, so file must exist, or getFileUri
     * gives an empty path. bitmap is recycled here, so callers must not reuse it. This runs on the
     * caller's thread with no install or version check.
     */
    fun shareLongImageToWX(context: Context, file: File?, bitmap: Bitmap, scene: Int) {
        val imgObj = WXImageObject()
        imgObj.setImagePath(getFileUri(context, file))

        val msg = WXMediaMessage(imgObj)

        val thumbBmp = Bitmap.createScaledBitmap(bitmap, 60, 150, true)
        bitmap.recycle()
        msg.thumbData = bmpToByteArray(thumbBmp, true)

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene = scene

        getWxApi().sendReq(req)
    }

    /**
     * 本地保存缩略图
     *
     * @param bitmap  要保存的Bitmap
     * @return 返回本地的图片路径
     */
    fun bitmapSaveFile(context: Context, bitmap: Bitmap, needSaveToGallery: Boolean = false): Observable<File> {
        // Nothing runs until subscription, and the work then happens on the io scheduler. The
        // Observable emits one File and completes, or emits onError.
        return Observable.create<File> {
            var stream: OutputStream? = null
            try {
                val imgName = "img_" + System.currentTimeMillis() + ".jpg"
                val path = File(context.getExternalFilesDir(null), "shareData")
                // An existing shareData folder first has every regular file deleted, so files
                // returned by earlier calls disappear and only the newest image remains;
                // subdirectories are left alone.
                if (!path.exists()) {
                    path.mkdirs()
                } else {
                    val files = path.listFiles()
                    files?.forEach {
                        if (it.isFile) {
                            it.delete()
                        }
                    }
                }

                val file = File(path, imgName)
                stream = BufferedOutputStream(FileOutputStream(file))
                // Encodes as JPEG at quality 90, matching the .jpg name. The flush writes buffered
                // bytes to disk before the gallery copy reads the file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                stream.flush()
                if (needSaveToGallery) {
                    SaveMediaUtils.saveMediaToGallery(context, file.absolutePath, file.name, MediaType.IMAGE)
                }
                it.onNext(file)
                it.onComplete()
            } catch (e: Exception) {
                Blog.e(TAG, "Failed to save img to local.")
                e.printStackTrace()
                it.onError(e)
            } finally {
                try {
                    stream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Blog.e(TAG, "Failed to close OutputStream.")
                }
            }
        }.subscribeOn(Schedulers.io())
    }


    /**
     * Returns false with a toast when WeChat is missing or its supported API level is below the
     * fixed threshold, and true otherwise. Neither image share method calls this itself.
     */
    fun checkVersionValid(): Boolean {
        if (!getWxApi().isWXAppInstalled) {
            showToast(AppConfig.getApplication().resources.getString(R.string.common_install_we_chat_tips))
            return false
        }

        // 判断当前版本是否支持使用文件分享跨图片等功能
        val wxSdkVersion = getWxApi().wxAppSupportAPI
        if (wxSdkVersion < 654314752) {
            showToast(AppConfig.getApplication().resources.getString(R.string.common_we_chat_version_low_tips))
            return false
        }
        return true
    }

    /**
     * Returns an empty string for a null or missing file. Otherwise it builds a content URI under
     * the FileProvider authority and grants read access on it to the com.tencent.mm package, so
     * that app can open the URI it receives.
     */
    fun getFileUri(context: Context, file: File?): String {
        file?.let { sharedFile ->
            if (!sharedFile.exists()) {
                return ""
            }
            val imageUri = FileProvider.getUriForFile(context, "com.ixtavan.ei.wechatShare", sharedFile)
            context.grantUriPermission("com.tencent.mm", imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            return imageUri.toString()
        }
        return ""
    }

    /**
     * Shares a video by URL only, and nothing local is read. Unlike shareToWeChat there is no
     * timeline version check; the thumbnail download runs on the disk executor.
     */
    fun shareVideoToWechat(videoUrl: String, videoThumbUrl : String, targetScene: Int) {
        if (!getWxApi().isWXAppInstalled) {
            showToast(AppConfig.getApplication().resources.getString(R.string.common_install_we_chat_tips))
            return
        }
        AppExecutors.getInstance().diskIO().execute {
            val video = WXVideoObject()
            video.videoUrl = videoUrl//视频地址

            val msg = WXMediaMessage(video)
            val req = SendMessageToWX.Req()
            // The title is fixed and the description empty; callers cannot set either.
            msg.title = "视频"
            msg.description = ""


            // Same best-effort 150x150 thumbnail as weChatShare: any failure leaves thumbData
            // unset, and the video is still sent.
            try {
                val myBitmap = URL(videoThumbUrl).openStream().use { BitmapFactory.decodeStream(it) }
                val thumbBmp = Bitmap.createScaledBitmap(myBitmap, 150, 150, true)
                if (thumbBmp !== myBitmap) {
                    myBitmap.recycle()
                }

                msg.thumbData = bmpToByteArray(thumbBmp, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            req.transaction = buildTransaction("video")
            req.message = msg
            req.scene = targetScene
            getWxApi().sendReq(req)
        }
    }

    /**
     * Returns silently if the file is missing and shows a toast if WeChat is not installed; the
     * API-level check from checkVersionValid is not applied here.
     */
    fun shareImageToWechat(file: File, scene:Int) {
        if (!file.exists()) {
            return
        }
        if (!getWxApi().isWXAppInstalled) {
            showToast(AppConfig.getApplication().resources.getString(R.string.common_install_we_chat_tips))
            return
        }
        AppExecutors.getInstance().diskIO().execute {
            val imgObj = WXImageObject()
            imgObj.setImagePath(getFileUri(AppConfig.getApplication(), file))

            val msg = WXMediaMessage(imgObj)

            // If the file cannot be decoded, the executor task ends and nothing is sent.
            val bmp: Bitmap = BitmapFactory.decodeFile(file.path) ?: return@execute

            val height = bmp.height
            val width = bmp.width

            // Keeps the aspect ratio with the longer side at 150 using integer division. A
            // 3000x4000 image gives width 3000*150/4000 = 112 and height 150. A square image takes
            // the else branch and stays 150x150.
            var thumbWidth = 150
            var thumbHeight = 150
            if (height > width) {
                thumbWidth = bmp.width * 150 / bmp.height
            } else {
                thumbHeight = bmp.height * 150 / bmp.width
            }

            val thumbBmp = Bitmap.createScaledBitmap(bmp, thumbWidth, thumbHeight, true)
            if (thumbBmp !== bmp) {
                bmp.recycle()
            }
            msg.thumbData = bmpToByteArray(thumbBmp, true)

            val req = SendMessageToWX.Req()
            req.transaction = buildTransaction("img")
            req.message = msg
            req.scene = scene
            getWxApi().sendReq(req)
        }
    }

    /**
     * Reads only the header for the size, then swaps width and height when EXIF marks a 90 or 270
     * degree rotation; a 4000x3000 file tagged ROTATE_90 returns (3000, 4000). An undecodable file
     * gives -1 for both sizes. Unreadable EXIF leaves angle at 1, which equals ORIENTATION_NORMAL,
     * so no swap happens.
     */
    fun getImageWidthHeight(filePath: String): Pair<Int, Int> {
        val options = BitmapFactory.Options()
        // 只解析图片本身尺寸属性
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        val width: Int = options.outWidth
        val height: Int = options.outHeight
        var angle: Int = 1
        try {
            angle = ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return if (angle == ExifInterface.ORIENTATION_ROTATE_90 || angle == ExifInterface.ORIENTATION_ROTATE_270) {
            Pair(options.outHeight, options.outWidth)
        } else {
            Pair(width, height)
        }
    }
}
