/*
 * Request body that lists existing emoticons by id under emoticonsList. The toString overrides
 * print each nested RequestData, so logging the request shows every item.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class AddExistingEmoticonRequest(@SerializedName("emoticonsList") val emoticonsList: List<RequestData>) {
    class RequestData(@SerializedName("id") val id: String) {
        override fun toString(): String {
            return "RequestData(id='$id')"
        }
    }

    override fun toString(): String {
        return "AddExistingEmoticonRequest(emoticonsList=$emoticonsList)"
    }
}
