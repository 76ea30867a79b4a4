/*
 * Binds the generic HttpResponse wrapper to a WeChatInfo payload.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class WeChatInfoResponse : HttpResponse<WeChatInfo>()
