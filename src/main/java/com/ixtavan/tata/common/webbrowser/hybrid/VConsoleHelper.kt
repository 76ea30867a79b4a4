/*
 * Injects the vConsole script from the app assets into a WebView when
 * NoahWebViewActivity.enableConsole is set and the page has a URL. The script is read into memory,
 * run with evaluateJavascript, and consoleMap then marks that URL as loaded. Read errors are
 * printed and skipped.
 */
package com.ixtavan.tata.common.webbrowser.hybrid

import com.ixtavan.tata.library.utils.Blog
import com.tencent.smtt.sdk.WebView

class VConsoleHelper(val activity: NoahWebViewActivity) {
    // map to save if vconsole has loaded
    var consoleMap: MutableMap<String, Boolean> = mutableMapOf()

    var titleClickTimes = 0

    fun loadConsole(webView: WebView) {
        if (NoahWebViewActivity.enableConsole && webView.url != null) {
            Blog.d("NoahWebViewActivity", "loadConsole:url= ${webView.url}")
            try {
                val stream = activity.assets.open("vconsole.min.js")
                val buffer = ByteArray(stream.available())
                stream.read(buffer)
                stream.close()
                webView.evaluateJavascript(String(buffer)) {
                    Blog.d("NoahWebViewActivity", "loadConsole: $it")
                }
                consoleMap[webView.url] = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
