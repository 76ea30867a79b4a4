/*
 * Binds HttpResponse's type argument to GetValuesFlowersRank for the ranking payload.
 */
package com.ixtavan.tata.message.data.vo.flower.values

import com.ixtavan.tata.common.http.HttpResponse

class GetValuesFlowersRankResponse : HttpResponse<GetValuesFlowersRank>()
