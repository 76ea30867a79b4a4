/*
 * Response wrapper whose HttpResponse payload is a single Follow object carrying the follow value.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class FollowServiceStateResponse : HttpResponse<Follow>()
