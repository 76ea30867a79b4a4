/*
 * Keeps each merged result as a raw Gson JsonElement, so callers must decode each entry's own
 * envelope themselves; the map is empty when the key is missing.
 */
package com.ixtavan.tata.common.batch

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class BatchResponseData(
        /**
         * 返回内容，格式为"/us/teacher":"{"data":{"accompanyRedPointCount":1},"status":0}"
         */
        @SerializedName("mapResponse")
        val mapResponse: Map<String, JsonElement> = emptyMap()
)
