/*
 * Holds shared constant string tags, one per feature area such as interaction, emoji, push, album
 * and video compression.
 */
package com.ixtavan.tata.common.constant

object Tag {
    const val INTERACT = "INTERACT"
    const val QUICK_COMMENT = "QUICK_COMMENT"
    const val EMOJI = "EMOJI_TAG"
    const val VISION = "VISION_TAG";
    const val RTC = "RTC_TAG"
    const val PUSH = "PUSH_TAG"
    const val ALBUM = "ALBUM_TAG"
    const val MOMENTS_PUBLISH_TAG = "MOMENTS_PUBLISH"
    const val VIDEO_COMPRESS = "VideoCompress"
}
