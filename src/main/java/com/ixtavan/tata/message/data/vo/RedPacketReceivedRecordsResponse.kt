/*
 * Fixes HttpResponse's type parameter to RedPacketReceivedRecords as a concrete response class.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class RedPacketReceivedRecordsResponse : HttpResponse<RedPacketReceivedRecords>()
