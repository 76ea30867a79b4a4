/*
 * Concrete subclass that fixes HttpResponse's payload type to ApproveInfo.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class ApproveInfoResponse: HttpResponse<ApproveInfo>()
