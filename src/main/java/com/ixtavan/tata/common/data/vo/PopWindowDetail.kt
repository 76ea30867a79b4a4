/*
 * Gson-mapped record holding an id, an image URL and a jump address, marked Serializable so it can
 * travel in serialized form.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PopWindowDetail(
    @SerializedName("id")
    val id: Long = 0L,
    @SerializedName("imageUrl")
    val imageUrl: String = "",
    @SerializedName("jumpAddress")
    val jumpAddress: String = ""
) : Serializable
