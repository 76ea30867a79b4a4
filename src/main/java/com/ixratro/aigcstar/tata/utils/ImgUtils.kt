package com.ixratro.aigcstar.tata.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

object ImgUtils {
    /**
     * Downloads the image into the app's pictures folder and lets the media scanner index it. The
     * callback runs on the main thread with the saved file's path, or null when the save failed.
     */
    fun saveNetImg(context: Context, url: String, callback: (String?) -> Unit) {
        val appContext = context.applicationContext
        Thread {
            val path = try {
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body
                    if (!response.isSuccessful || body == null) {
                        null
                    } else {
                        val ext = if (body.contentType()?.subtype == "png") "png" else "jpg"
                        val dir = appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: appContext.filesDir
                        val file = File(dir, "img_${System.currentTimeMillis()}.$ext")
                        file.outputStream().use { body.byteStream().copyTo(it) }
                        MediaScannerConnection.scanFile(appContext, arrayOf(file.absolutePath), null, null)
                        file.absolutePath
                    }
                }
            } catch (e: Exception) {
                null
            }
            Handler(Looper.getMainLooper()).post { callback(path) }
        }.start()
    }
}
