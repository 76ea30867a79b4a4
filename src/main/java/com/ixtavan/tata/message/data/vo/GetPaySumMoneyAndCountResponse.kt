/*
 * Typed HttpResponse whose payload is parsed as a GetPaySumMoneyAndCount.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class GetPaySumMoneyAndCountResponse : HttpResponse<GetPaySumMoneyAndCount>()
