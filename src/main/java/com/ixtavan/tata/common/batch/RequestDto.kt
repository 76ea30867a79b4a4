package com.ixtavan.tata.common.batch

import com.google.gson.annotations.SerializedName

/**
 * 单个请求
 */
class RequestDto(
        /**
         * 请求接口url
         */
        @SerializedName("url")
        val url: String = "",

        /**
         * 请求body
         */
        @SerializedName("body")
        val body: Any? = null
)
