package com.ixtavan.ei.common.http

import com.google.gson.annotations.SerializedName

open class HttpResponse<T> {
    @SerializedName("data")
    var data: T? = null

    /**
     * The JSON key "transport" fills popWindow; it stays null when the response has no such key.
     */
    @SerializedName("transport")
    var popWindow: CommonPopWindow? = null

    @SerializedName("code")
    var code: String = ""

    @SerializedName("msg")
    var msg: String = ""

}
