/*
 * Binds the generic HttpResponse envelope to RedDotsData as the endpoint's concrete response type.
 */
package com.ixtavan.tata.common.reddots

import com.ixtavan.tata.common.http.HttpResponse

class RedDotsResponse : HttpResponse<RedDotsData>()
