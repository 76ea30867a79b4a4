package com.netease.yunxin.kit.roomkit.impl.rtc

import com.google.gson.annotations.SerializedName

/**
 * Raw caption message, used to convert Json to caption message
 */
data class RawCaptionMessage(
    /**
     * rtc user id (Long)
     */
    @SerializedName("user_id")
    val rtcUserId: Long,

    /**
     * timestamp
     */
    val timestamp: Long,

    /**
     * Caption content
     */
    val content: String,

    /**
     * Language
     */
    val language: String,

    /**
     * Is final caption
     */
    @SerializedName("is_final")
    val isFinal: Boolean,

    /**
     * Is contain translation
     */
    @SerializedName("have_translation")
    val hasTranslation: Boolean,

    /**
     * Translation language
     */
    @SerializedName("translation_language")
    val translationLanguage: String?,

    /**
     * Translation content
     */
    @SerializedName("translated_text")
    val translationContent: String?
)
