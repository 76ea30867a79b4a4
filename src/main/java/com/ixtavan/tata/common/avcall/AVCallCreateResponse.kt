/*
 * Response type returned by sendCreateAVCallMsg.
 */
package com.ixtavan.tata.common.avcall

import com.ixtavan.tata.common.http.HttpResponse

/**
 * Its data payload is a SendResult.
 */
class AVCallCreateResponse : HttpResponse<SendResult>()
