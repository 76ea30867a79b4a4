/*
 * Serializes a single picture URL under the JSON key pictureUrl.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class OcrRequest (
    @SerializedName("pictureUrl")
    val pictureUrl: String
)
