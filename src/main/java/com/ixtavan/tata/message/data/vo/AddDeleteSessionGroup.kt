/*
 * Gson-mapped payload carrying one id, which is empty when the key is absent.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

data class AddDeleteSessionGroup(
        @SerializedName("id")
        val id: String = ""
)
