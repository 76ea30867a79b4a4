/*
 * Concrete subclass that fixes the HttpResponse payload type to SendValuesFlowersHistoryResult.
 */
package com.ixtavan.tata.message.data.vo.flower.values

import com.ixtavan.tata.common.http.HttpResponse

class SendValuesFlowersHistoryResponse : HttpResponse<SendValuesFlowersHistoryResult>()
