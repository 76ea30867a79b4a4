/*
 * Typed HTTP response whose payload deserializes into a RedPacketCreateBean.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class RedPacketCreateResponse : HttpResponse<RedPacketCreateBean>()
