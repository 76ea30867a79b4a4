/*
 * Typed HttpResponse shaped like the existing-emoticon response. Each errorList entry here exposes
 * its url key under a property of the same name.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

class AddProcessedUrlResponse : HttpResponse<AddProcessedUrlResponse.ResponseData>() {
    /**
     * This list is nullable like its counterpart, so a JSON null reaches callers as null rather
     * than as an empty list.
     */
    class ResponseData(@SerializedName("errorList") val errorList: List<AddProcessedUrlItem>? = ArrayList()) {
        override fun toString(): String {
            return "ResponseData(errorList=$errorList)"
        }
    }

    class AddProcessedUrlItem(@SerializedName("url") val url: String = "", @SerializedName("info") val info: String = "") {
        override fun toString(): String {
            return "AddProcessedUrlItem(url='$url', info='$info')"
        }
    }
}
