/*
 * Holds the ValueExampleItem list read from the valuesExampleList JSON key.
 */
package com.ixtavan.tata.message.data.vo.flower.values

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so the list starts empty rather than null.
 */
data class GetValuesFlowersExampleResult(
    @SerializedName("valuesExampleList")
    val valuesExampleList: List<ValueExampleItem> = emptyList(),
)
