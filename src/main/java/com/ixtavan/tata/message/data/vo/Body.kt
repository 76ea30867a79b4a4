/*
 * Notice envelope with a type string and data kept as a raw JsonObject. Both stay null until they
 * are set or parsed.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class Body {
    @SerializedName("noticeType")
    var noticeType: String? = null

    @SerializedName("data")
    var data: JsonObject? = null
}
