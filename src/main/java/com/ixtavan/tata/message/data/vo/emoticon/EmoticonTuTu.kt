/*
 * Gson-mapped wrapper around a mutable list of EmoticonTuTuDetail entries, empty by default.
 */
package com.ixtavan.tata.message.data.vo.emoticon

import com.google.gson.annotations.SerializedName

data class EmoticonTuTu(
        @SerializedName("emoticonDetailList") val emoticonDetailList: ArrayList<EmoticonTuTuDetail> = ArrayList()
)
