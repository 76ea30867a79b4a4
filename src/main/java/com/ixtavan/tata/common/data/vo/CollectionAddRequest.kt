/*
 * Gson request body describing a message to add to collections: its collect and message types,
 * content, extension, message id and client origin.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class CollectionAddRequest(
        @SerializedName("collectType")
        val collectType: String,
        @SerializedName("messageType")
        val messageType: String,
        @SerializedName("content")
        val content: String,
        @SerializedName("extension")
        val extension: String,
        @SerializedName("messageId")
        val messageId: String,
        @SerializedName("fromClientType")
        val fromClientType: String
) {
    /**
     * Ready-made values callers can pass for collectType and fromClientType; every field is a
     * string, so even the type goes out as text.
     */
    companion object {
        const val COLLECTION_TYPE = "1"
        const val FROM_CLIENT_TYPE = "Android"
    }
}
