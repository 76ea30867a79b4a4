package com.ixtavan.tata.common.socket

import speech.RealTimeAudioResponse

/**
 * 实时语音转文字
 */
class RealTimeAudioResponseWrapper(
    header: Header,
    response: RealTimeAudioResponse
) : BaseResponseWrapper<RealTimeAudioResponse>(header, response)
