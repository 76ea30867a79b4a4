package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.api.NERoomCaptionMessage
import com.netease.yunxin.kit.roomkit.api.NERoomCaptionTranslationLanguage

/**
 * data class for caption message
 */
data class RoomCaptionMessage(
    /**
     * Speaker user uuid
     */
    override val fromUserUuid: String,
    /**
     * timestamp
     */
    override val timestamp: Long,

    /**
     * Content
     */
    override val content: String,

    /**
     * Translation content
     */
    override val translationContent: String?,

    /**
     * Translation language
     */
    override val translationLanguage: NERoomCaptionTranslationLanguage,

    /**
     * Is final caption
     */
    override val isFinal: Boolean
) : NERoomCaptionMessage
