/*
 * Holds two required JSON fields of a QR code request, exposed to Java as plain fields through
 * @JvmField.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class TeamQrcodeRequest (
    @JvmField
    @SerializedName("teamImId")
    val teamImId: String, // 会话 id

    /**
     *  是否永久有效 1永久有效 0不是
     */
    @JvmField
    @SerializedName("permanent")
    val permanent: Int

)
