package com.ixtavan.tata.common.batch

import com.google.gson.annotations.SerializedName

/**
 * 批量请求
 */
class BatchRequest(
        /**
         * 单个请求
         */
        @SerializedName("requestDtoList")
        val requestDtoList: List<RequestDto> = emptyList()
)
