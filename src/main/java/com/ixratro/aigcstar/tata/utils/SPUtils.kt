/*
 * Keeps app settings in one private SharedPreferences file and reads the logged-in user from a
 * JSON string stored under TT_APP_TOKEN_INFO_STR. Role checks, account, token and service category
 * all come from that parsed user, or from a per-user type key built from its userId. Writing the
 * token key also updates the Bugly user ids. When the token is set to null or empty, the remark
 * caches are cleared, and clearUserInfo relies on this by writing an empty string.
 */
package com.ixratro.aigcstar.tata.utils

import android.content.Context
import com.ixtavan.ei.common.config.AppConfig
import com.ixratro.aigcstar.tata.data.UserInfo
import com.tencent.bugly.library.Bugly
import utils.DefaultUtils

object SPUtils {

    /**
     * The lazy value opens the preferences file on first use, so AppConfig.application must be set
     * before any read or write here.
     */
    private val spInstance by lazy {
        AppConfig.application.getSharedPreferences("sp_default", Context.MODE_PRIVATE)
    }

    fun writeInt(key: String, value: Int) {
        spInstance.edit().putInt(key, value).apply()
    }

    fun readInt(key: String, defaultValue: Int = 0): Int {
        return spInstance.getInt(key, defaultValue)
    }

    fun writeFloat(key: String, value: Float) {
        spInstance.edit().putFloat(key, value).apply()
    }

    fun readFloat(key: String, defaultValue: Float): Float {
        return spInstance.getFloat(key, defaultValue)
    }

    /**
     * SharedPreferences has no double type, so the value is stored as its string form, and
     * readDouble parses it back.
     */
    fun writeDouble(key: String, value: Double) {
        spInstance.edit().putString(key, value.toString()).apply()
    }

    fun readDouble(key: String, defaultValue: Double?): Double {
        val defaultValueString = if (defaultValue != null) defaultValue.toString() else "0.0"
        return spInstance.getString(key, defaultValueString)?.toDouble()!!
    }

    @Synchronized
    fun writeString(key: String, value: String?) {
        spInstance.edit().putString(key, value).apply()
        // updateBugly runs after apply and reads the new value back through getUserInfo. Writes to
        // any other key skip both the Bugly update and the cache clearing.
        if ("TT_APP_TOKEN_INFO_STR" == key) {
            updateBugly()
            if (value.isNullOrEmpty()) {
                // appTokenInfoStr 设为空时 remark 需要清空
                com.blankj.utilcode.util.SPUtils.getInstance().remove("remarkCache")
                DefaultUtils.remarkCache().clear()
            }
        }
    }

    @Synchronized
    fun readString(key: String, defaultValue: String? = null): String? {
        return spInstance.getString(key, defaultValue)
    }

    fun getUserInfo(): UserInfo? {
        // An absent key yields "{}". A parse failure becomes null through runCatching instead of
        // throwing.
        return readString("TT_APP_TOKEN_INFO_STR", "{}")?.let {
            return runCatching {
                gsonInstance.fromJson(it, UserInfo::class.java)
            }.getOrNull()
        }
    }

    fun clearUserInfo() {
        writeString("TT_APP_TOKEN_INFO_STR", "")
    }

    fun getOaInfo(): Map<String, String?>? {
        return readString("OA_CACHE", null)?.let {
            it.toMap()?.mapValues { any -> any.value?.toString() }
        }
    }

    fun saveOaInfo(info: Map<String, String>?) {
        writeString("OA_CACHE", info?.toJsonString())
    }

    /**
     * 老师（类型 2）为 host，其余为 audience
     */
    fun getRole(): String {
        val userInfo = getUserInfo()

        // With no user, the key becomes "nullTT_APP_USER_TYPE". A missing type falls back to "1",
        // so for example a stored "3" gives "audience" here but isCustomer true.
        val role =
            readString(userInfo?.userId + "TT_APP_USER_TYPE", "1")
        if (role == "2") {
            return "host"
        } else {
            return "audience"
        }
    }

    fun isCustomer(): Boolean {
        val userInfo = getUserInfo()
        return readString(
            userInfo?.userId + "TT_APP_USER_TYPE",
            "1"
        ) == "3"
    }

    fun isTeacher(): Boolean {
        val userInfo = getUserInfo()
        return readString(
            userInfo?.userId + "TT_APP_USER_TYPE",
            "1"
        ) == "2"
    }

    fun isStu(): Boolean {
        val userInfo = getUserInfo()
        return readString(
            userInfo?.userId + "TT_APP_USER_TYPE",
            "1"
        ) == "1"
    }

    fun serviceCategory(): Int {
        val userInfo = getUserInfo()
        // With no parsed user or no category, the result is 1.
        return userInfo?.serviceCategory ?: 1
    }

    fun isAgree(): Boolean {
        val readString = readString("TT_APP_AGREE_KEY_STR", "")
        return readString == "agree"
    }

    fun getAccount(): String {
        val userInfo = getUserInfo()
        return userInfo?.yxUserId ?: ""
    }

    fun getToken(): String {
        val userInfo = getUserInfo()
        return userInfo?.imToken ?: ""
    }

    fun isLiving(): Boolean {
        val status = readString("MicrophoneOnStatus", "")
        return status == "open"
    }

    /**
     * Dashes in the ids become underscores, and any exception is swallowed so that a token write
     * never fails because of this step.
     */
    fun updateBugly() {
        val mUserInfo = getUserInfo()
        try {
            Bugly.updateUserId(
                AppConfig.application,
                mUserInfo?.userId?.replace("-", "_")
            )
            Bugly.putUserData(
                AppConfig.application,
                "yxUserId",
                mUserInfo?.yxUserId?.replace("-", "_")
            )

        } catch (e: Exception) {
            // Do nothing
        }
    }
}
