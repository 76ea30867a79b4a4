/*
 * Describes one collected emoticon as Gson fills it from the server JSON. Every field is mutable,
 * with a null, empty or zero default.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 *
 * @Description:单个收藏表情
 */
class CollectionEmoticonItem: Serializable {
    @SerializedName("canOpen")
    var canOpen: String? = null
    @SerializedName("emoticonName")
    var emoticonName: String? = null
    /**
     * Width and height stay 0 when the JSON leaves them out.
     */
    @SerializedName("height")
    var height: Int = 0
    @SerializedName("originalUrlMd5")
    var originalUrlMd5: String? = null
    @SerializedName("width")
    var width: Int = 0
    @SerializedName("url")
    var url: String = ""
    @SerializedName("originalUrl")
    var originalUrl: String = ""
    @SerializedName("extension")
    var extension: String = ""
    @SerializedName("id")
    var id: String = ""

    /**
     * Prints every field except canOpen and emoticonName.
     */
    override fun toString(): String {
        return "CollectionEmoticonItem(url='$url', originalUrl='$originalUrl', extension='$extension', id='$id', originalUrlMd5=$originalUrlMd5, width=$width, height=$height)"
    }


}
