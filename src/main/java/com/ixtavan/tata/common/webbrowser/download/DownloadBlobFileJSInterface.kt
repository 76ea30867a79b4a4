/*
 * Saves images held in WebView blob URLs to the gallery. getBase64StringFromBlobUrl builds a
 * script that fetches the blob in the page, reads it as a data URL and passes the text to
 * Android.getBase64FromBlobData, so this object must be exposed to the WebView under the name
 * Android. saveFileToPath strips the header, decodes the bytes into a Bitmap, saves a png or jpg
 * file and adds it to the gallery, and any failure ends in a toast.
 */
package com.ixtavan.tata.common.webbrowser.download

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Base64
import android.webkit.JavascriptInterface

import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.FileUtil
import com.ixtavan.tata.library.utils.MediaType
import com.ixtavan.tata.library.utils.SaveMediaUtils
import com.ixtavan.tata.library.utils.ToastUtils

import java.io.File

/**
 * 用于WebView的blobUrl文件下载JS注入实现类
 */
class DownloadBlobFileJSInterface {
    /**
     * Runs through the bridge once the page script has read the blob; null or empty text is
     * dropped with no toast.
     */
    @JavascriptInterface
    fun getBase64FromBlobData(base64Data: String?) {
        Blog.d(TAG, "getBase64FromBlobData: $base64Data")
        if (TextUtils.isEmpty(base64Data)) {
            return
        }
        base64Data?.let {
            saveFileToPath(it)
        }
    }

    private fun saveFileToPath(base64Data: String) {
        try {
            var base64Data = base64Data
            // A data URL such as data:image/png;base64,AAAA has its header before the first comma,
            // so element 1 of the split is the payload AAAA; text with no comma is used whole as
            // base64.
            if (base64Data.contains(",")) {
                base64Data = base64Data.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[1]
            }
            val pureBase64Encoded = base64Data
            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // below turns into the failure toast.
            val decodedBytes = Base64.decode(pureBase64Encoded, Base64.NO_WRAP)
            // decodeByteArray returns null for bytes that are not an image; that fails like any other
            // error below.
            val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                ?: throw IllegalArgumentException("blob is not an image")
            bitmap.run {
                val imageExt = getBitmapFormat(bitmap)
                val imageFile = FileUtil.saveBitmap2file(AppConfig.getApplication(), bitmap, imageExt)
                SaveMediaUtils.saveMediaToGallery(
                    AppConfig.getApplication(),
                    imageFile.absolutePath,
                    imageFile.name,
                    MediaType.IMAGE
                )
                Blog.d(
                    TAG,
                    "getBase64FromBlobData: ${imageFile.absolutePath} format: $imageExt ${imageFile.name}"
                )
            }
        } catch (e: Exception) {
            // Failures are printed and shown to the user; nothing is returned to the page.
            e.printStackTrace()
            ToastUtils.showFailImageToast("图片保存失败")
        }
    }

    /**
     * Only the alpha flag picks the extension: a bitmap with an alpha channel gets png, any other
     * gets jpg.
     */
    private fun getBitmapFormat(bitmap: Bitmap): String {
        val format = when {
            bitmap.hasAlpha() -> Bitmap.CompressFormat.PNG
            else -> Bitmap.CompressFormat.JPEG
        }
        return when (format) {
            Bitmap.CompressFormat.PNG -> "png"
            Bitmap.CompressFormat.JPEG -> "jpg"
            else -> ""
        }
    }

    fun getBase64StringFromBlobUrl(blobUrl: String): String {
        // Only URLs starting with blob get the fetch script, which the page runs asynchronously; a
        // non-200 response ends without calling the bridge. Any other URL gets a script that only
        // logs to the console.
        return if (blobUrl.startsWith("blob")) {
            "javascript: var xhr = new XMLHttpRequest();" +
                    "xhr.open('GET', '${blobUrl}', true);" +
                    "xhr.responseType = 'blob';" +
                    "xhr.onload = function(e) {" +
                    "    if (this.status == 200) {" +
                    "        var blobFile = this.response;" +
                    "        var reader = new FileReader();" +
                    "        reader.readAsDataURL(blobFile);" +
                    "        reader.onloadend = function() {" +
                    "            base64data = reader.result;" +
                    "            Android.getBase64FromBlobData(base64data);" +
                    "        }" +
                    "    }" +
                    "};" +
                    "xhr.send();"
        } else "javascript: console.log('It is not a Blob URL');"
    }

    companion object {
        private const val TAG: String = "DownloadBlobFileJSInterface"
    }


}
