/*
 * A picture attached to a message, with the session it came from, that can be serialized. It works
 * out a thumbnail address from the original address by looking at the host. On one host a helper
 * builds the address. On another host resize parameters are appended. Any other address, or any
 * address when thumbUrlEnable is false, is used unchanged.
 */
package com.netease.nim.uikit.business.search.data

import android.net.Uri
import com.netease.nim.uikit.business.session.helper.MessageHelper
import java.io.Serializable

class WatchPictureData(
    var originUrl: String = "",
    var fileSize: Long = 0,
    var fileName: String = "",
    var extension: String = "",
    var messageId: String = "",
    var sessionTime: Long = 0,
    var sessionId: String = "",
    var sessionType: Int = 0,
) : Serializable {
    var thumbUrlEnable: Boolean = true
    val thumbUrl: String
        get() {
            var thumbUrl = originUrl
            if (thumbUrlEnable) {
                // If the address has no host, the host is an empty string, which matches neither
                // rule, so the original address is kept.
                val host = Uri.parse(originUrl).host ?: ""
                when {
                    // webrtc 图片
                    host.contains(WEBRTC_HOST) -> {
                        thumbUrl = MessageHelper.getThumbUrlByOriginUrl(originUrl)
                    }

                    // oss 图片
                    host.contains(OSS_HOST) && Uri.parse(originUrl).query == null -> {
                        thumbUrl = "$originUrl?x-oss-process=image/resize,m_mfit,w_300,h_300"
                    }
                }
            }
            return thumbUrl
        }

    fun hasThumbUrl(): Boolean {
        // This compares string values. It is false whenever thumbUrlEnable is off or no host rule
        // matched.
        return originUrl != thumbUrl
    }

    companion object {
        const val WEBRTC_HOST = "webrtc-images.example"
        const val OSS_HOST = "oss-images.example"
    }
}
