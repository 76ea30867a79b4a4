package com.ixtavan.tata.library.manager.skin

import com.google.gson.annotations.SerializedName

/**
 * Holds one skin flag, read and written by Gson under key skinFlag.
 */
data class SkinData(
    @SerializedName("skinFlag")
    var skinFlag: String = ""
)
