/*
 * Handles the "saveToLocal" bridge call by reading filename, type and url from a JSONObject
 * payload into fields, asking for storage read and write permission, and then downloading the file
 * into the download directory from CacheUtils. When type is FILE_TYPE_PDF and an extension can be
 * found, a preview URL is also fetched and opened on the "/common/wps_previewer" route alongside
 * the download, not instead of it. The three fields carry the request from registerHandler into
 * the permission callback and previewAndDownload. mLoadingDialog is created for each download and
 * shown while it runs, and .jpg or .png files are also added to the gallery.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import android.Manifest
import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.data.repo.WpsIdApiRepository
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import com.ixtavan.tata.common.utils.CacheUtils
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.common.utils.DownloadUtil
import com.ixtavan.tata.common.utils.PermissionsHelper
import com.ixtavan.tata.common.utils.PromptDialog
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.MediaType
import com.ixtavan.tata.library.utils.SaveMediaUtils
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.library.utils.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.File
import java.io.IOException

@JsBridgeEvent("saveToLocal")
class SaveToLocalJsBridgeEvent : IRegisterHandler {
    companion object {
        /**
         * Codes the page sends in the type field; of these, only FILE_TYPE_PDF changes behaviour
         * in this class.
         */
        const val FILE_TYPE_PDF = 120
        const val FILE_TYPE_IMAGE = 200
        const val FILE_TYPE_AUDIO = 110
        const val FILE_TYPE_VIDEO = 210
        const val TAG = "SaveToLocalJsBridgeEvent"
    }

    /**
     * Request state written by registerHandler and read later in the permission callback; a call
     * whose data is not a JSONObject leaves the previous values in place.
     */
    private var type: Int = 0
    private var fileName: String = ""
    private var fileUrl: String = ""

    override fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        if (data is JSONObject) {
            fileName = data.optString("filename")
            type = data.optInt("type")
            fileUrl = data.optString("url")
            // An empty url ends the call before any permission prompt; optString yields an empty
            // string for a missing key, so a payload without url also stops here.
            if (fileUrl.isEmpty()) {
                showToast("文件地址为空，无法下载")
                return
            }
        }
        Blog.d(TAG, "type=$type , fileName=$fileName  fileUrl=$fileUrl")
        PermissionsHelper.getInstance().requestPermission(
            jockeyWebViewActivity,
            permissions = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            callback = { granted ->
                if (granted) {
                    previewAndDownload(jockeyWebViewActivity)
                } else {
                    ToastUtils.showSuccessImageToast(jockeyWebViewActivity, "需要去设置页面开启文件存储权限")
                }
            }
        )
    }

    private fun previewAndDownload(context: Activity) {
        //预览操作
        if (type == FILE_TYPE_PDF) {
            var fileType = getStringExtension(fileName)
            if (fileType.isEmpty()) {
                fileType = getStringExtension(fileUrl)
            }

            if (fileType.isNotEmpty()) {
                WpsIdApiRepository.getInstance()
                    .getHttpFilePreviewUrl(fileUrl, fileName, fileType, "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ url ->
                        ARouter.getInstance()
                            .build("/common/wps_previewer")
                            .withString("url", url)
                            .navigation(context)
                    }, { error: Throwable? ->
                        Blog.e(TAG, error.toString())
                    })
            }
        }
        //保存文件操作
        mLoadingDialog = DialogUtils.createPromptDialog(context, "下载中...", true, R.drawable.library_toast_loading)
        val saveDir = CacheUtils.getDownloadDir(context)
        // The target path is saveDir + fileName, so a name that resolves outside the download
        // directory, such as one starting with "../", is refused before anything is written.
        if (!isInsideDir(saveDir, fileName)) {
            Blog.e(TAG, "invalid fileName=$fileName")
            ToastUtils.showFailImageToast("下载失败")
            return
        }
        val requestProperty: MutableMap<String, String> = LinkedHashMap()
        // URLs containing this host get a Referer header, and all other downloads go out with no
        // extra headers.
        if (fileUrl.contains("files.cdn.example")) {
            requestProperty["Referer"] = "https://web.example/"
        }
        DownloadUtil.downloadFile(fileUrl, saveDir + fileName, requestProperty)
            .ioToMain()
            .doOnSubscribe {
                // The loading dialog appears when the download is subscribed. Both the error path
                // and the completion path dismiss it, but only while the activity is not
                // finishing.
                mLoadingDialog.show()
                Blog.d(TAG, "downloadFile saveDir=$saveDir$fileName")
            }
            .subscribe(
                {

                },
                { error: Throwable? ->
                    Blog.e(TAG, error.toString())
                    ToastUtils.showFailImageToast("下载失败")
                    if (!context.isFinishing) {
                        mLoadingDialog.dismiss()
                    }
                },
                {
                    // 如果是图片还要插入媒体库
                    if (fileName.endsWith(".jpg") || fileName.endsWith(".png")) {
                        val title = System.currentTimeMillis().toString() + fileName
                        val savePath = "$saveDir$fileName"
                        SaveMediaUtils.saveMediaToGallery(context, savePath, title, MediaType.IMAGE)
                    } else {
                        ToastUtils.showSuccessImageToast("文件已保存至$saveDir", 1)
                    }
                    if (!context.isFinishing) {
                        mLoadingDialog.dismiss()
                    }
                }
            )
    }

    /**
     * Resolves both paths canonically, which collapses ".." and links, then walks up from the
     * file's parent until it meets the base or runs out. With saveDir "/d/dl/", the base is /d/dl:
     * "x.pdf" has parent /d/dl, giving true, while "../x.pdf" becomes /d/x.pdf with parents /d and
     * then /, giving false. Without a trailing separator the base is saveDir's parent, because the
     * name is appended directly. An IOException counts as outside.
     */
    private fun isInsideDir(saveDir: String, name: String): Boolean {
        return try {
            val dir = File(saveDir).absoluteFile.canonicalFile
            val base = if (saveDir.isEmpty() || saveDir.endsWith(File.separator)) dir else dir.parentFile
            var parent = File(saveDir + name).absoluteFile.canonicalFile.parentFile
            while (parent != null) {
                if (parent == base) return true
                parent = parent.parentFile
            }
            false
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Returns the text after the last dot, or an empty string when there is no dot, the dot is the
     * first character, or nothing follows it: "a.pdf" gives "pdf", while ".pdf" and "a." give "".
     */
    private fun getStringExtension(str: String): String {
        val index = str.lastIndexOf(".")
        return if (index > 0 && (str.length > index + 1)) {
            str.substring(index + 1, str.length)
        } else {
            ""
        }
    }

    /*
* 下载加载框
* */
    lateinit var mLoadingDialog: PromptDialog
}
