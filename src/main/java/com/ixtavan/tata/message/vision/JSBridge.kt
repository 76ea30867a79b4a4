/*
 * Exposes to web-page JavaScript a method that logs how many milliseconds have passed since the
 * start time given at construction.
 */
package com.ixtavan.tata.message.vision

import android.webkit.JavascriptInterface
import com.ixtavan.tata.library.utils.Blog

public class JSBridge(private val startLoadingTime: Long) {

    @JavascriptInterface
    fun aiModelLoadFinish() {
        Blog.d("VISION_TAG", "aiModelLoadFinish: ${System.currentTimeMillis() - startLoadingTime}")
    }
}
