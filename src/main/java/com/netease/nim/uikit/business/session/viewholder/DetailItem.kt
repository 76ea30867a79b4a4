package com.netease.nim.uikit.business.session.viewholder

/**
 * 日报详情
 */
data class DetailItem(
    val contentType: String,
    val data: ContentData
)
