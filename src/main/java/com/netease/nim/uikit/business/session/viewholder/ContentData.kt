/*
 * Holds one entry of content with its type, order, duration and url.
 */
package com.netease.nim.uikit.business.session.viewholder

class ContentData(
    var content: String? = null,
    var type: Int = 0,
    var order: Int = 0,
    val totalSeconds: Int = 0,
    val url: String = ""
)
