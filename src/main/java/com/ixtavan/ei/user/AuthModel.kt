/*
 * Persisted account record: each custom setter stores its value and then calls save(), so each
 * assignment triggers a save. The token is never set directly; it changes only when a userInfo
 * with a non-blank utoken is assigned.
 */
package com.ixtavan.ei.user

import com.ixtavan.tata.library.storage.BaseModel

/**
 * 用于保存账号信息
 */
class AuthModel : BaseModel() {

    var token : String? = null
        private set

    /**
     * 登陆用户信息
     */
    var userInfo: UserInfo? = null
        set(userInfo) {
            field = userInfo

            val memObfuscateToken = userInfo?.utoken
            // A null user or blank utoken leaves the previous token in place.
            if (!memObfuscateToken.isNullOrBlank()) {
                token = memObfuscateToken
            }
            // Saves even when userInfo is cleared to null.
            save()
        }

    var wxTokenModel: WXTokenModel? = null
        set(wxTokenModel) {
           field = wxTokenModel
           save()
        }
    /**
     * Initial values bypass the setters, so construction itself does not save.
     */
    var appType: Int = 2
        set(appType) {
            field = appType
            save()
        }

    var isShowLevel: Int = 0
        set(isShowLevel) {
           field = isShowLevel
           save()
        }


    /**
     * 设备id
     */
    var deviceId: String? = null
        set(deviceId) {
            field = deviceId
            save()
        }

    /**
     * 手机号
     */
    var phoneNumber: String = ""
        set(phoneNumber) {
            field = phoneNumber
            save()
        }

    /**
     * 气泡Zip是否已解压
     */
    var hasUnZipBubble = 0
        set(hasUnzipBubble) {
            field = hasUnzipBubble
            save()
        }

    /**
     * OPPO是否走了通用登录
     */
    var oppoUseCommonUserPhone = ""
        set(oppoUseCommonUserPhone) {
            field = oppoUseCommonUserPhone
            save()
        }

    /**
     * HUAWEI是否走了通用登录
     */
    var huaweiUseCommonUserPhone = ""
        set(huaweiUseCommonUserPhone) {
            field = huaweiUseCommonUserPhone
            save()
        }
}
