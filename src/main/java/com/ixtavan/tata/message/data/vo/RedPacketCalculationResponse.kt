/*
 * Response whose data payload is RedPacketCalculation, adding no fields.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class RedPacketCalculationResponse : HttpResponse<RedPacketCalculation>()
