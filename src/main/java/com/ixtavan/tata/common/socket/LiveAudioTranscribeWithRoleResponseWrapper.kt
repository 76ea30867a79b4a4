package com.ixtavan.tata.common.socket

import speech.LiveAudioTranscribeWithRoleResponse

/**
 * 语音转文字带角色
 */
class LiveAudioTranscribeWithRoleResponseWrapper(
    header: Header,
    response: LiveAudioTranscribeWithRoleResponse
) : BaseResponseWrapper<LiveAudioTranscribeWithRoleResponse>(header, response)
