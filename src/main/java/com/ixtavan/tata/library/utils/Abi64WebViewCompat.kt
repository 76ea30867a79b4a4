/*
 * On the first run only, clears the WebView Chromium shared preferences and recursively deletes
 * every entry in the app's data and cache directories whose absolute path contains "webview" in
 * any case. obliterate is the single entry point: it checks AppConfig.isFirstRun, then runs
 * deleteWebviewFiles on each directory, logging each deletion result and any exception through
 * Blog.
 */
package com.ixtavan.tata.library.utils

import android.content.Context
import android.os.Build
import com.ixtavan.tata.library.config.AppConfig
import java.io.File

object Abi64WebViewCompat {

    private const val TAG = "Abi64WebViewCompat"

    private const val CHROMIUM_PREFS_NAME = "WebViewChromiumPrefs"
    private const val APP_WEB_VIEW_DIR_NAME = "app_webview"
    private const val GPU_CACHE_DIR_NAME = "GPUCache"

    fun obliterate() {
        if (!AppConfig.isFirstRun) {
            Blog.d(TAG, "obliterate: ${Build.VERSION.SDK_INT},firstRun = ${AppConfig.isFirstRun}")
            return
        }
        try {
            val application: Context = AppConfig.getApplication()
            val preferences = application.getSharedPreferences(
                CHROMIUM_PREFS_NAME, Context.MODE_PRIVATE)
            val preferencesEditor = preferences.edit()
            // apply() writes to disk asynchronously, so the cleared preferences may not be
            // persisted yet when the file deletion starts.
            preferencesEditor.clear().apply()

            deleteWebviewFiles(application.dataDir)
            deleteWebviewFiles(application.cacheDir)
            printInfo("delete isSuccessDelete:")
        } catch (e: Exception) {
            e.printStackTrace()
            printInfo(e.message)
        }
    }

    // Deletes every entry of the directory whose path contains "webview"
    private fun deleteWebviewFiles(directory: File?) {
        if (directory == null) {
            return
        }
        directory.listFiles()?.filter {
            // The match ignores case, so both "app_webview" and "WebView" match.
            it.absolutePath.contains("webview", true)
        }?.forEach {
            val deleteRecursively = it.deleteRecursively()
            printInfo("deleteWebviewFiles: ${it.absolutePath}, result = $deleteRecursively")
        }
    }

    private fun printInfo(message: String?) {
        Blog.i(TAG, message.toString())
    }
}
