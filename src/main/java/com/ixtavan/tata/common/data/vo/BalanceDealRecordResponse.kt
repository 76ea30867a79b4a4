/*
 * Concrete HttpResponse subclass whose payload type is BalanceDealRecord.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class BalanceDealRecordResponse : HttpResponse<BalanceDealRecord>()
