/*
 * Shared constants for the vision feature: two action identifier strings and four integer
 * like-status codes.
 */
package com.ixtavan.tata.message.vision.util

object VisionConstant {

    const val ACTION_TING = "attitude.lingxi.ting"
    const val ACTION_TING_END = "attitude.lingxi.ting_end"

    const val STATUS_UNLIKE = 0
    const val STATUS_LIKE = 1 //点赞
    const val STATUS_UNLIKE_CANCEL = 2
    const val STATUS_LIKE_CANCEL = 3 //取消赞
}
