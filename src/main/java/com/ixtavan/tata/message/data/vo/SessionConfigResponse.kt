/*
 * The response payload is a HashMap from String keys to SessionConfig entries.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class SessionConfigResponse: HttpResponse<HashMap<String, SessionConfig>>()
