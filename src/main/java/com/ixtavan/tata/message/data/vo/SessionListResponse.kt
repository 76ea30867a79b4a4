/*
 * Typed HttpResponse whose payload is a list of SessionListBean profiles.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class SessionListResponse : HttpResponse<List<SessionListBean>>()
