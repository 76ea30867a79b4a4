/*
 * Describes the app's configuration payload as a Gson-bound data class, where each @SerializedName
 * key picks the JSON field that fills a property.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor; Gson can start from
 * these defaults, and keys absent from the JSON keep them. Only privacy is nullable, and
 * loveReadHomeBuyDialogImgUrl is the one property that can be reassigned.
 */
data class ConfigData(

    // app版本信息
    @SerializedName("appVersion")
    val appVersion: AppVersion = AppVersion(),

    @SerializedName("config")
    val config: Config = Config(),

    @SerializedName("userInfo")
    val userInfo: UserInfo = UserInfo(),

    @SerializedName("speechConfig")
    val speechConfig: SpeechConfig = SpeechConfig(),

    @SerializedName("contentType")
    val contentType: Int = 0,

    @SerializedName("vodFlag")
    val vodFlag: Int = 0,

    // RN 容器配置表
    @SerializedName("intercept")
    val RNInterceptMap: Map<String, ContainerBean> = mutableMapOf(),

    // 购买弹窗配置表
    @SerializedName("pop")
    val payPopMap: Map<String, PayPopBean> = mutableMapOf(),

    // 图片购买弹窗图片地址
    @SerializedName("imageBuyPopUrl")
    var loveReadHomeBuyDialogImgUrl: String = "",

    // 语音购买弹窗地址
    @SerializedName("voiceBuyPopUrl")
    val voiceBuyPopUrl: String = "",

    // 隐私弹窗提示
    @SerializedName("privacy")
    val privacy: PrivacyBean? = null
)
