/*
 * Typed HTTP response whose payload deserializes into a RedPacketDetailData.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class RedPacketDetailResponse : HttpResponse<RedPacketDetailData>()
