/*
 * Ties the HttpResponse envelope to BatchResponseData, which BatchRepo unwraps through data.
 */
package com.ixtavan.tata.common.batch

import com.ixtavan.tata.common.http.HttpResponse

class BatchResponse : HttpResponse<BatchResponseData>()
