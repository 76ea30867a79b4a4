/*
 * Predicates that decide whether a launch Intent carries something to handle. That can be a
 * notification payload, one of two shortcut data strings, or a URI whose a parameter is url.
 */
package com.ixtavan.tata.message.utils

import android.content.Intent
import android.text.TextUtils

import com.ixtavan.tata.message.R
import com.netease.nim.uikit.api.NimUIKit

object IntentUtils {

    fun hasIntent(intent: Intent?): Boolean {
        return intent != null
    }

    //点击通知栏消息
    fun hasNotificationIntentToHandle(intent: Intent): Boolean {
        return intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")
    }

    /**
     * 判断点击的Shortcut是否是action_access和action_scan
     */
    fun hasShortCutIntentToHandle(intent: Intent): Boolean {
        val actionStr = intent.dataString
        // Compares the intent's data string with two string resources read through the NimUIKit
        // context; an empty or null data string returns false before any resource is read.
        return !TextUtils.isEmpty(actionStr) && (actionStr == NimUIKit.getContext().resources.getString(R.string.common_shortcut_data_access) || actionStr == NimUIKit.getContext().resources.getString(R.string.common_shortcut_data_scan))

    }

    //scheme中参数a为"url"
    fun hasBrowsableIntentToHandle(intent: Intent): Boolean {
        val uri = intent.data ?: return false
        return "url" == uri.getQueryParameter("a")
    }

    fun hasIntentsToHandle(intent: Intent): Boolean {
        return hasIntent(intent) && (hasNotificationIntentToHandle(intent) || hasShortCutIntentToHandle(intent) || hasBrowsableIntentToHandle(intent))
    }
}
