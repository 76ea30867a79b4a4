/*
 * Concrete response class fixing HttpResponse's payload type to RedPacketCoverData.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class RedPacketCoverResponse : HttpResponse<RedPacketCoverData>()
