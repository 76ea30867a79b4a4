/*
 * Lists caption translation targets, with NONE meaning transcription without translation.
 */
package com.netease.yunxin.kit.roomkit.api

enum class NERoomCaptionTranslationLanguage {

    /**
     * 仅转录
     */
    NONE,

    /**
     * 中文
     */
    CHINESE,

    /**
     * 英文
     */
    ENGLISH,

    /**
     * 日语
     */
    JAPANESE
}
