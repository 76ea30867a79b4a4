/*
 * Typed HTTP response whose payload deserializes into a RedPacketCheckStatusBean.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class RedPacketCheckStatusResponse : HttpResponse<RedPacketCheckStatusBean>()
