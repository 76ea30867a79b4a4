/*
 * Fixes HttpResponse's type parameter to RedPacketMaxInfo as a concrete response class.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class RedPacketMaxInfoResponse : HttpResponse<RedPacketMaxInfo>()
