/*
 * Typed HTTP response whose payload deserializes into a RedPacketInfo.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class RedPacketInfoResponse : HttpResponse<RedPacketInfo>()
