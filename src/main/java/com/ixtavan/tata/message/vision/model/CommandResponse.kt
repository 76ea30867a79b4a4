package com.ixtavan.tata.message.vision.model

import com.ixtavan.tata.common.http.HttpResponse

/**
 * HTTP response type whose payload is parsed as CommandData.
 */
class CommandResponse : HttpResponse<CommandData>()
