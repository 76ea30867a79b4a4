/*
 * Lists client platforms and parses a platform name string into one, with UNKNOWN as the fallback.
 */
package com.netease.yunxin.kit.roomkit.api

import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

/**
 * Client类型
 */
enum class NEClientType {

    /**
     * 未知的Client类型
     */
    UNKNOWN,

    /**
     * iOS
     */
    IOS,

    /**
     * Android
     */
    ANDROID,

    /**
     * pc
     */
    PC,

    /**
     * web
     */
    WEB,

    /**
     * sip
     */
    SIP,

    /**
     * mac
     */
    MAC,

    /**
     * 小程序
     */
    MINIAPP,

    /**
     * H323
     */
    H323;

    companion object {
        fun fromValue(value: String?): NEClientType {
            // Matching is exact and case-sensitive, so null, "ios" or even "UNKNOWN" all fall to
            // the else branch.
            return when (value) {
                "IOS" -> IOS
                "ANDROID" -> ANDROID
                "PC" -> PC
                "WEB" -> WEB
                "SIP" -> SIP
                "MAC" -> MAC
                "MINIAPP" -> MINIAPP
                "H323" -> H323
                else -> {
                    // Unrecognised names are logged as errors and never thrown, so callers always
                    // get a value.
                    RoomLog.e("NEClientType", "parse failure， Unable to identify: $value")
                    UNKNOWN
                }
            }
        }
    }
}
