/*
 * Types the flower check call's response by binding HttpResponse to CheckFlowerResult.
 */
package com.ixtavan.tata.message.data.vo.flower.values

import com.ixtavan.tata.common.http.HttpResponse

class CheckValuesFlowersResponse: HttpResponse<CheckFlowerResult>()
