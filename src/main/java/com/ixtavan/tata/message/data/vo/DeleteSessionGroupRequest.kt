/*
 * Serializes one session-group id under the JSON key "id".
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class DeleteSessionGroupRequest(
    @JvmField
    @SerializedName("id")
    val id: Int = 0
) {
}
