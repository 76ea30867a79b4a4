/*
 * Serves the React Native share request. It reads the share fields from params, picks a target by
 * type, and then calls the WeChat helper, launches an installed app, or opens an ACTION_SEND
 * chooser built by shareSys. The weibo, qq and xiaohongshu paths first check that the app has a
 * launch intent and reject with 404 if it has none. Unless it rejects, the promise resolves two
 * seconds after the share UI starts, not when sharing ends.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.FileProvider
import com.ixtavan.ei.common.config.AppConfig
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.R
import com.ixratro.aigcstar.tata.utils.GlobalCoroutineScope
import com.ixratro.aigcstar.tata.utils.ShareUtil
import com.ixratro.aigcstar.tata.utils.TaTaUtils
import com.ixratro.aigcstar.tata.utils.cast
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File

class ShareAction : TaTaMethodAction {

    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        // When cast() gives null, the strings default to empty, shareType defaults to 0 and title
        // defaults to the app name.
        val type: String = params["type"].cast() ?: ""
        val shareType: Int = params["shareType"].cast() ?: 0
        val title: String =
            params["title"].cast() ?: AppConfig.application.getText(R.string.app_name).toString()
        val webpageUrl: String = params["webpageUrl"].cast() ?: ""
        var desc: String = params["desc"].cast() ?: ""
        val imageUrl: String = params["imageUrl"].cast() ?: ""

        // A missing "shareType" defaults to 0, so it is rejected before any target is tried.
        if (shareType == 0) {
            promise.fail404("I won't support it！")
            return
        }
        val ctx = activity ?: AppConfig.application
        when (type) {
            "wx" -> {
                // The two WeChat branches differ only in the first argument, 0 or 1, and both skip
                // the install check and the clipboard copy.
                ShareUtil.shareToWeChat(0, webpageUrl, title, desc, imageUrl)
            }

            "wx_circle" -> {
                ShareUtil.shareToWeChat(1, webpageUrl, title, desc, imageUrl)
            }

            "weibo" -> {
                if (!isThirdInstall(ctx, "com.sina.weibo")) {
                    promise.reject(CODE_404, "weibo not install!")
                    return
                }
                if (shareType == 1) {
                    // openThird only starts the app's launcher screen and passes no content, so
                    // with shareType 1 the link is left on the clipboard for the user to paste.
                    TaTaUtils.copyTextToClipboard(webpageUrl)
                }
                openThird(activity ?: AppConfig.application, "com.sina.weibo")
            }

            "qq" -> {
                if (!isThirdInstall(ctx, "com.tencent.mobileqq")) {
                    promise.reject(CODE_404, "QQ not install!")
                    return
                }
                if (shareType == 1) {
                    TaTaUtils.copyTextToClipboard(webpageUrl)
                }
                openThird(activity ?: AppConfig.application, "com.tencent.mobileqq")
            }

            "xiaohongshu" -> {
                if (!isThirdInstall(ctx, "com.xingin.xhs")) {
                    promise.reject(CODE_404, "xiaohongshu not install!")
                    return
                }
                if (shareType == 1) {
                    TaTaUtils.copyTextToClipboard(webpageUrl)
                }
                shareSys(activity ?: AppConfig.application, imageUrl, title, desc, "com.xingin.xhs")
            }

            else -> {
                if (shareType == 1) {
                    TaTaUtils.copyTextToClipboard(webpageUrl)
                    // Here the link also replaces desc, so a share without imageUrl sends the URL
                    // as text; with an image, desc is not sent.
                    desc = webpageUrl
                }
                // An empty package name makes shareSys skip setPackage, so every matching app
                // appears in the chooser.
                shareSys(activity ?: AppConfig.application, imageUrl, title, desc, "")
            }
        }
        GlobalCoroutineScope.mainScope.launch {
            delay(2 * 1000)
            promise.success()
        }
    }

    private fun shareSys(
        activity: Context,
        picPath: String,
        title: String,
        desc: String,
        intentPackageName: String
    ) {
        val intent = Intent()
        intent.setAction(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TITLE, title)
        picPath.takeIf { it.isNotEmpty() }?.apply {
            val contentUri = if (startsWith("file://")) {
                val newImage = File(Uri.parse(picPath).path)
                FileProvider.getUriForFile(
                    activity,
                    activity.packageName + ".fileprovider",
                    newImage
                )
            } else {
                Uri.parse(picPath)
            }
            intent.setType("image/jpeg")
            intent.putExtra(Intent.EXTRA_STREAM, contentUri)
        } ?: run {
            intent.setType("text/plain")
            intent.putExtra(Intent.EXTRA_TEXT, desc)
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (intentPackageName.isNotEmpty()) {
            intent.setPackage(intentPackageName)
        }
        val chooser = Intent.createChooser(intent, null)
        // The application context is passed when no activity exists, and starting an activity from
        // it requires FLAG_ACTIVITY_NEW_TASK.
        if (activity !is Activity) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity.startActivity(chooser)
    }

    //通过包名启动app
    private fun openThird(context: Context, pkgName: String): Boolean {
        val pInfo: PackageManager = context.packageManager
        val openApp = pInfo.getLaunchIntentForPackage(pkgName)
        openApp?.run {
            context.startActivity(this)
            return true
        }
        return false
    }

    //判断第三方应用是否已安装
    private fun isThirdInstall(context: Context, pkgName: String): Boolean {
        // An installed package with no launcher activity counts as not installed.
        return context.packageManager.getLaunchIntentForPackage(pkgName) != null
    }
}
