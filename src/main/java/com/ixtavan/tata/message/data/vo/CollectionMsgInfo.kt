/*
 * Carries the session name, update time, id and user birth of one collected message; @JvmField
 * exposes each as a plain Java field with no getter.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class CollectionMsgInfo(
     @SerializedName("sessionName")
     @JvmField
     val sessionName: String = "",
     @SerializedName("updateTime")
     @JvmField
     val updateTime: Long = 0L,
     @SerializedName("id")
     @JvmField
     val id: String = "",
     @SerializedName("userBirth")
     @JvmField
     val userBirth: String = ""
) {

}
