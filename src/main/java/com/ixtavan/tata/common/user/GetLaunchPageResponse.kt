/*
 * Response type whose payload is bound to GetLaunchPageData.
 */
package com.ixtavan.tata.common.user

import com.ixtavan.tata.common.http.HttpResponse

class GetLaunchPageResponse : HttpResponse<GetLaunchPageData>() {
}
