/*
 * Serializes an image attachment's file details to a JSON string and parses such strings back into
 * RevokeImageInfo, sharing one Gson instance through a lazily created singleton.
 */
package com.netease.nim.uikit.business.session.helper

import com.ixtavan.tata.library.utils.Blog
import com.google.gson.Gson
import com.netease.nim.uikit.common.media.model.RevokeImageInfo
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment

class RevokeImageHelper {

    companion object {
        @JvmStatic
        val instance: RevokeImageHelper by lazy {
            RevokeImageHelper()
        }

        private const val TAG = "RevokeImageHelper"
    }

    val gson = Gson()

    /**
     * A null file name, path or url becomes an empty string so the JSON carries those keys; size,
     * dimensions and extension are copied as they are.
     */
    fun covertRevokeImageInfo(attachment: ImageAttachment) : String {
        val revokeImageInfo = RevokeImageInfo()
        revokeImageInfo.name = attachment.fileName ?: ""
        revokeImageInfo.path = attachment.path ?: ""
        revokeImageInfo.size = attachment.size
        revokeImageInfo.width = attachment.width
        revokeImageInfo.height = attachment.height
        revokeImageInfo.extension = attachment.extension
        revokeImageInfo.url = attachment.url ?: ""
        return gson.toJson(revokeImageInfo)
    }

    /**
     * Malformed JSON is logged and yields null instead of throwing, so callers must handle a null
     * result.
     */
    fun covertRevokeImageInfo(jsonStr: String) : RevokeImageInfo? {
        var revokeImageInfo: RevokeImageInfo? = null
        try {
            revokeImageInfo  = gson.fromJson(jsonStr, RevokeImageInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, "covertRevokeImageInfo error ${e.message}")
        }
        return  revokeImageInfo
    }
}
