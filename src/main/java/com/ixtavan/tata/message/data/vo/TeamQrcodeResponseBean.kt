/*
 * Holds a QR code image reference, its creation and expiry times and a failure note, each read by
 * Gson from the named JSON key.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TeamQrcodeResponseBean : Serializable {

    @SerializedName("imageIo") // 二维码图片地址
    var imageIo: String = ""

    @SerializedName("createTime") // 创建时间
    var createTime: Long = 0

    @SerializedName("expiresTime") // 群二维码有效期
    var expiresTime: Long = 0

    @SerializedName("msg") // 二维码获取失败备注文字
    var msg: String = ""

    /**
     * Prints all four fields.
     */
    override fun toString(): String {
        return "TeamQrcodeResponseBean(imageIo='$imageIo', createTime=$createTime, expiresTime=$expiresTime, msg='$msg')"
    }
}
