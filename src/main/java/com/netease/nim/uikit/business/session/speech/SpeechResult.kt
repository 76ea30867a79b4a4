/*
 * Holds a mutable status code and text for speech recognition; the companion lists status values
 * from 0 to 5.
 */
package com.netease.nim.uikit.business.session.speech

data class SpeechResult(
    var status: Int,
    var content: String
){
    companion object{
        const val ASR_NONE = 0 // 常规状态

        const val ASR_STARTING = 1 // 正在发起语音识别

        const val ASR_IN_PROGRESS = 2 // 语音识别中

        const val ASR_FAILED = 3 // 语音识别失败

        const val ASR_SUCCESS = 4 // 语音识别成功

        const val ASR_HIDE = 5 // 页面上隐藏
    }
}
