/*
 * Binds HttpResponse's type argument to GetValuesFlowersExampleResult for the example-list
 * payload.
 */
package com.ixtavan.tata.message.data.vo.flower.values

import com.ixtavan.tata.common.http.HttpResponse

class GetValuesFlowersExampleResponse : HttpResponse<GetValuesFlowersExampleResult>()
