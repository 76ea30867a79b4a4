/*
 * Request body with one required imCode, exposed to Java as a public field.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class SendMsgToUnActivatedRequest(
    @JvmField
    @SerializedName("imCode")
    val imCode: String
)
