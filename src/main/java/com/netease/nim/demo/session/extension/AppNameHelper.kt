/*
 * Looks up the cached IM profile for an account and reads fields from its extension JSON string.
 * Each method returns a fixed default when the account is empty, there is no profile or extension,
 * the JSON does not parse, or the field is missing.
 */
package com.netease.nim.demo.session.extension

import android.text.TextUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import org.json.JSONObject

/**
 * 应用名称与用户类型工具
 */
object AppNameHelper {
    private const val DEFAULT_APP_NAME = "预见塔塔"

    @JvmStatic
    fun getAppName(yxAccount: String?): String {
        if (TextUtils.isEmpty(yxAccount)) {
            return DEFAULT_APP_NAME
        }
        val info: NimUserInfo? = NIMClient.getService(UserService::class.java).getUserInfo(yxAccount)
        // A null profile and a null extension both return the default before any parsing.
        val ext = info?.extension ?: return DEFAULT_APP_NAME
        return try {
            val extJson = JSONObject(ext)
            // optString gives "" for a missing key, so both an absent appName and {"appName":""}
            // fall back to DEFAULT_APP_NAME.
            extJson.optString("appName").takeIf { it.isNotEmpty() } ?: DEFAULT_APP_NAME
        } catch (e: Exception) {
            DEFAULT_APP_NAME
        }
    }

    @JvmStatic
    fun getUserType(yxAccount: String?): Int {
        if (TextUtils.isEmpty(yxAccount)) {
            // Every failure path here returns 1, the same value optInt falls back to below.
            return 1
        }
        val info: NimUserInfo? = NIMClient.getService(UserService::class.java).getUserInfo(yxAccount)
        val ext = info?.extension ?: return 1
        return try {
            val extJson = JSONObject(ext)
            extJson.optInt("userType", 1)
        } catch (e: Exception) {
            1
        }
    }
}
