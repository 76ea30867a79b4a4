/*
 * Typed HttpResponse whose data carries an errorList. Each entry in that list pairs a url-keyed
 * value with an info text.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

class AddExistingEmoticonResponse : HttpResponse<AddExistingEmoticonResponse.ResponseData>() {
    /**
     * errorList is nullable, and an explicit JSON null replaces the empty default, so callers must
     * check it for null.
     */
    class ResponseData(@SerializedName("errorList") val errorList: List<AddExistingEmoticonItem>? = ArrayList()) {
        override fun toString(): String {
            return "ResponseData(errorList=$errorList)"
        }
    }

    /**
     * The JSON key url is read into the property named id.
     */
    class AddExistingEmoticonItem(@SerializedName("url") val id: String = "", @SerializedName("info") val info: String = "") {
        override fun toString(): String {
            return "AddExistingEmoticonItem(id='$id', info='$info')"
        }
    }
}
