/*
 * Response wrapper whose payload is a GetShiMo2TencentRedirectUrl object holding the url.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class GetShiMo2TencentRedirectUrlResponse : HttpResponse<GetShiMo2TencentRedirectUrl>()
