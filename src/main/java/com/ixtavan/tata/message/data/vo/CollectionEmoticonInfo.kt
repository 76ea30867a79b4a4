/*
 * Holds the collected-emoticon list from the server, with a timestamp and a needUpdate flag that
 * defaults to true.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 *
 * @Description:收藏表情数据
 */
class CollectionEmoticonInfo: Serializable {

    @SerializedName("timestamp")
    var timestamp: Long = 0
    @SerializedName("records")
    val records: ArrayList<CollectionEmoticonItem> = ArrayList()
    @SerializedName("needUpdate")
    val needUpdate: Boolean = true

}
