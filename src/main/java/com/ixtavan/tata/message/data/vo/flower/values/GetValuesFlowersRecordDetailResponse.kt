/*
 * Binds HttpResponse's type argument to GetValuesFlowersRecordDetailResult for a single record's
 * detail.
 */
package com.ixtavan.tata.message.data.vo.flower.values

import com.ixtavan.tata.common.http.HttpResponse

class GetValuesFlowersRecordDetailResponse : HttpResponse<GetValuesFlowersRecordDetailResult>()
