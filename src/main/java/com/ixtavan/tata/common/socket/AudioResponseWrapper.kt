package com.ixtavan.tata.common.socket

import speech.AudioResponse

/**
 * 语音转文字
 */
class AudioResponseWrapper(
    header: Header,
    response: AudioResponse
) : BaseResponseWrapper<AudioResponse>(header, response)
