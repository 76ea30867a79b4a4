/*
 * A request body carrying a list of Int ids, empty by default.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class SessionGroupIdRequest(
        @JvmField
        @SerializedName("idList")
        val idList: List<Int> = ArrayList()
)
