/*
 * Copies the content string of a bridge JSON payload to the system clipboard, then shows a toast.
 * A null object or context, or no ClipboardManager, ends it silently.
 */
package com.ixtavan.tata.common.webbrowser.hybrid.utils

import android.content.ClipboardManager
import android.content.Context

import com.ixtavan.tata.library.utils.showTextToastLxCenter

import org.json.JSONObject

fun copyToClipboard(jsonObject: JSONObject?, context: Context?) {
    val clipboardStr = jsonObject?.optString("content") ?: return
    context?.let {
        val clipboard = it.getSystemService(Context.CLIPBOARD_SERVICE)
        if (clipboard is ClipboardManager) {
            clipboard.text = clipboardStr
            showTextToastLxCenter("已复制到剪切板！")
        }
    }
}
