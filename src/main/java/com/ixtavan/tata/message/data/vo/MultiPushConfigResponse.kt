/*
 * Typed HttpResponse whose payload is parsed as a MultiPush flag.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class MultiPushConfigResponse : HttpResponse<MultiPush>()
