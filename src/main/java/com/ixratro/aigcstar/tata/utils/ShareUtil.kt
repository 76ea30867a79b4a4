/*
 * Sends content to WeChat through the SDK's SendMessageToWX requests: webpage links, images, and
 * mini-program cards. shareToWeChat checks that WeChat is installed, clears shareToWeChatCircle,
 * then runs weChatShare in the background. When no page URL is given, weChatShare downloads
 * imageUrl and passes the bitmap to weChatShareImage instead. Each path builds a WXMediaMessage
 * with a scaled thumbnail encoded by bmpToByteArray, wraps it in a Req with a timestamped
 * transaction, and sends it through WxUtils.api.
 */
package com.ixratro.aigcstar.tata.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.utils.XLog
import com.ixratro.aigcstar.tata.R
import com.ixratro.aigcstar.tata.wxapi.WxUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.ixratro.aigcstar.tata.rnmodule.action.SaveImgAction
import java.io.ByteArrayOutputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ShareUtil {

    const val TAG = "ShareUtil"
    /**
     * Cleared at the start of every shareToWeChat call and set only by weChatShare, after it sends
     * a webpage request to the timeline scene.
     */
    var shareToWeChatCircle = false

    fun shareToWeChat(
        scene: Int,
        webPageUrl: String,
        title: String,
        desc: String,
        imageUrl: String
    ) {
        // Reset before the install check, so a true value left from an earlier share is cleared
        // even when this call returns early.
        shareToWeChatCircle = false
        if (!WxUtils.api.isWXAppInstalled) {
            return
        }
        // weChatShare opens network streams, so it runs on this scope rather than the caller's
        // thread; any exception from a bad URL, a failed download or a failed decode is swallowed
        // here, and nothing is sent.
        GlobalCoroutineScope.ioScope.launch {
            try {
                weChatShare(scene, webPageUrl, title, desc, imageUrl)
            } catch (e: Exception) {
            }
        }
    }

    private fun buildTransaction(type: String?): String {
        // Appends the current epoch milliseconds to the type prefix, e.g. "webpage" at 1234 ms
        // gives "webpage1234"; a null type gives only the digits.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 is ignored; the byte size depends only on
        // the bitmap's size and content.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        // Recycling happens only after compress has written the bytes; callers that pass true must
        // not touch the bitmap afterwards.
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Returns without doing anything when WeChat is missing; otherwise it builds and sends the
     * request on Dispatchers.IO. The caller's bmp always ends up recycled, either directly or
     * through bmpToByteArray when the thumbnail is the same instance, so callers must not reuse
     * it.
     */
    fun weChatShareImage(scene: Int, bmp: Bitmap) {
        if (!WxUtils.api.isWXAppInstalled) {
            return
        }
        GlobalScope.launch(Dispatchers.IO) {

            val imgPath = SaveImgAction.path

            // A non-empty SaveImgAction.path wins: WeChat gets the file path, and bmp is used only
            // for the thumbnail.
            val imgObj = if (!imgPath.isNullOrEmpty()) {
                WXImageObject().also { it.imagePath = SaveImgAction.path }
            } else {
                WXImageObject(bmp)
            }

            val msg = WXMediaMessage()
            msg.mediaObject = imgObj

            // The thumbnail is a fixed 120x150 whatever the aspect ratio. createScaledBitmap may
            // return the same instance when the size already matches, hence the identity check
            // before recycling the source.
            val thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 150, true)
            if (thumbBmp !== bmp) {
                bmp.recycle()
            }
            msg.thumbData = bmpToByteArray(thumbBmp, true)

            val req = SendMessageToWX.Req()
            req.transaction = buildTransaction("img")
            req.message = msg
            req.scene = scene
            req.userOpenId = AppConfig.appId
            WxUtils.api.sendReq(req)
        }
    }

    /**
     * Runs synchronously and does network I/O, so shareToWeChat calls it from the IO scope. If
     * webPageUrl is empty and imageUrl is not, it sends an image share instead and returns before
     * any webpage request is built or the timeline flag is set.
     */
    internal fun weChatShare(
        scene: Int,
        webPageUrl: String,
        title: String,
        desc: String,
        imageUrl: String
    ) {
        val obj = WXWebpageObject()
        // 优先使用webPageUrl
        if (webPageUrl.isNotEmpty()) {
            obj.webpageUrl = webPageUrl
        } else if (imageUrl.isNotEmpty()) {
            val u = URL(imageUrl)
            // decodeStream gives null for data it cannot decode; passing that to
            // weChatShareImage's non-null parameter throws before anything is launched.
            val bmp = u.openStream().use { BitmapFactory.decodeStream(it) }
            weChatShareImage(scene, bmp)
            return
        }

        val msg = WXMediaMessage(obj)
        msg.title = title
        msg.description = desc

        // When webPageUrl is set, imageUrl serves only as the thumbnail; a failure here is logged
        // and the link is still sent without thumbData.
        try {
            val u = URL(imageUrl)
            val bmp = u.openStream().use { BitmapFactory.decodeStream(it) }
            val thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 150, true)
            if (thumbBmp !== bmp) {
                bmp.recycle()
            }
            msg.thumbData = bmpToByteArray(thumbBmp, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = scene
        WxUtils.api.sendReq(req)
        // The flag is set as soon as sendReq is called, not on any reply from WeChat.
        if (scene == SendMessageToWX.Req.WXSceneTimeline) {
            shareToWeChatCircle = true
        }
    }

    // 分享小程序
    fun shareMiniProgram(title: String, description: String, imageUrl: String, path: String) {
        XLog.d(TAG, "title:$title")
        XLog.d(TAG, "imageUrl:$imageUrl")
        XLog.d(TAG, "description:$description")
        XLog.d(TAG, "path:$path")
        Thread {
            val miniProgramObj = WXMiniProgramObject()
            // 兼容低版本的网页链接
            miniProgramObj.webpageUrl = "http://www.qq.com"
            // 正式版:0，测试版:1，体验版:2
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
            // 小程序原始id
            miniProgramObj.userName = AppConfig.appId
            // 小程序页面路径
            miniProgramObj.path = path

            val msg = WXMediaMessage(miniProgramObj)
            // 小程序描述
            msg.description = description

            // An empty title falls back to the fixed default text.
            if (!TextUtils.isEmpty(title)) {
                // 小程序标题
                msg.title = title
            } else {
                msg.title = "帮我助力一下，也送给你120本绘本！"
            }

            try {
                // The launcher icon is used when imageUrl is empty; any download or decode failure
                // skips thumbData, but the card is still sent.
                val thumb: Bitmap = if (!TextUtils.isEmpty(imageUrl)) {
                    val u = URL(imageUrl)
                    u.openStream().use { BitmapFactory.decodeStream(it) }
                } else {
                    BitmapFactory.decodeResource(AppConfig.application.resources, R.mipmap.ic_launcher)
                }
                XLog.d(TAG, "thumb.byteCount:${thumb.byteCount}")
                // Scaled to 500x400, larger than the 120x150 thumbnails used by the other shares.
                val thumbBmp = Bitmap.createScaledBitmap(thumb, 500, 400, true)
                msg.thumbData = bmpToByteArray(thumbBmp, true)
                XLog.d(TAG, "msg.thumbData.size:${msg.thumbData.size}")
                thumb.recycle()
                thumbBmp.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val req = SendMessageToWX.Req()
            req.transaction = buildTransaction("miniProgram")
            req.message = msg
            req.scene = SendMessageToWX.Req.WXSceneSession  // 目前只支持会话
            WxUtils.api.sendReq(req)
        }.start()
    }
}
