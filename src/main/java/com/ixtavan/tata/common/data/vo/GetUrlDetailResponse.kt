/*
 * Response wrapper whose HttpResponse payload is typed as a single GetUrlDetailResult.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class GetUrlDetailResponse : HttpResponse<GetUrlDetailResult>()
