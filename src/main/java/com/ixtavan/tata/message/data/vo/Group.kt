/*
 * Gson-mapped group entry with an id and an orderNumber, both strings.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

data class Group(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("orderNumber")
    val orderNumber: String = "",
)
