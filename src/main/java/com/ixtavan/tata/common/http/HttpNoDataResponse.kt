/*
 * Gson shape of a reply that holds only a code and a message.
 */
package com.ixtavan.tata.common.http

import com.google.gson.annotations.SerializedName

open class HttpNoDataResponse {

    @SerializedName("code")
    var code: Double = 0.0

    @SerializedName("msg")
    var msg: String = ""
}
