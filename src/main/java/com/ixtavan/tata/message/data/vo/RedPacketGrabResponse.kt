/*
 * Typed HTTP response whose payload deserializes into a RedPacketGrabResult.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class RedPacketGrabResponse : HttpResponse<RedPacketGrabResult>()
