/*
 * Sending limits arrive as strings and a Number with built-in defaults, and getters expose them as
 * Float and Long.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.utils.ParseUtil
import com.google.gson.annotations.SerializedName

class RedPacketMaxInfo(
    // 单次发红包最大金额，元
    @SerializedName("maxMoney")
    val maxMoney: String = "50000.00",
    // 最大红包个数
    @SerializedName("maxCount")
    val maxCount: Number = 200,
    @SerializedName("singleMaxMoney")
    val singleMaxMoney: String = "500.00",
) {
    /**
     * Recomputed on every access by parsing maxMoney with ParseUtil.strParseToFloat.
     */
    val maxMoney_: Float
        get() = ParseUtil.strParseToFloat(maxMoney)
    val singleMaxMoney_: Float
        get() = ParseUtil.strParseToFloat(singleMaxMoney)
    /**
     * toLong drops any fraction, so 200.7 gives 200.
     */
    val maxCount_: Long
        get() = maxCount.toLong()
}
