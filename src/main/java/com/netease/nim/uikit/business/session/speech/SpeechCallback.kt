/*
 * Reports a speech-to-text outcome: the response, or the failed request with its cause.
 */
package com.netease.nim.uikit.business.session.speech

import speech.AudioRequest
import speech.AudioResponse

interface SpeechCallback {
    fun onSpeechToTextResult(audioResponse: AudioResponse)

    fun onSpeechToTextError(request: AudioRequest, throwable: Throwable)
}
