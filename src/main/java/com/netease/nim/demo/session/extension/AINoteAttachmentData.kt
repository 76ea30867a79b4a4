/*
 * Holds an AI note's title, body text, image link and notes link, all empty by default, and
 * implements Serializable. Its displayed title falls back to a localized default whenever the
 * title is empty.
 */
package com.netease.nim.demo.session.extension

import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.message.R
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AINoteAttachmentData(
    @SerializedName("title") val title: String = "",
    @SerializedName("bodyText") val bodyText: String = "",
    @SerializedName("imageUrl") val imageUrl: String = "",
    @SerializedName("handyNotesUrl") val handyNotesUrl: String = ""
) : Serializable {

    /**
     * Computed on each read rather than stored, so every access needs the application from
     * AppConfig to look up the string resource.
     */
    val titleWithDefault: String
        get() {
            return if (title.isEmpty()) {
                // 默认名称
                AppConfig.getApplication().getString(R.string.common_ainote_title_default)
            } else {
                title
            }
        }
}
