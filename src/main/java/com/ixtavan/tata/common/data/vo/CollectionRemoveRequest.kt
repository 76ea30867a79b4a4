/*
 * Request body listing the ids of collections to remove; empty by default.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class CollectionRemoveRequest(
        @SerializedName("collectIds")
        val collectIds: List<String> = ArrayList()
)
