/*
 * Exposes a lazily created shared instance over the stored AuthModel: the token reads as empty
 * when absent, a new userInfo inherits missing extern login fields from the stored one, and the
 * device id is created once.
 */
package com.ixtavan.ei.user

import com.ixtavan.ei.common.storage.BaseModelManager
import com.ixtavan.ei.common.utils.XLog
import java.util.UUID

/**
 * 用于保存账号信息
 */
class AuthManager : BaseModelManager<AuthModel>(AuthModel::class.java) {

    companion object {
        @get:JvmName("instance")
        val instance: AuthManager by lazy { AuthManager() }

        @JvmStatic
        fun getInstance() = instance
    }

    val token: String
        @JvmName("token") get() = getModel().token ?: ""

    fun getToken(): String = token

    /**
     * 登陆用户信息
     */
    var userInfo: UserInfo? = null
        get() = getModel().userInfo
        set(value) {
            field = value
            // Empty values count as unset, so a null or empty externId keeps the stored one.
            if (field?.externId.isNullOrEmpty()) {
                field?.externId = getModel().userInfo?.externId ?: ""
            }
            if (field?.externSessionId.isNullOrEmpty()) {
                field?.externSessionId = getModel().userInfo?.externSessionId ?: ""
            }

            // Type 0 means unset; with a null user no copying happens.
            if (field?.externLoginType == 0) {
                field?.externLoginType = getModel().userInfo?.externLoginType ?: 0
            }

            getModel().userInfo = field
            field?.userId?.let {
                XLog.setUserId(it)
            }
        }

    val deviceId: String
        get() {
            // Generated on first read and saved, so later reads match.
            if (getModel().deviceId.isNullOrEmpty()) {
                getModel().deviceId = UUID.randomUUID().toString()
            }
            return getModel().deviceId!!
        }

    var extInfo: Map<String, Any>? = null
        get() = if (field != null) field!! else mapOf()
}
