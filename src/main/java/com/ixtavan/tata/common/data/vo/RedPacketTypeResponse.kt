/*
 * Concrete response class fixing HttpResponse's payload type to RedPacketTypeDataList.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class RedPacketTypeResponse : HttpResponse<RedPacketTypeDataList>()
