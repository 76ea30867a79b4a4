/*
 * Bundles a list of chat media entries under one group ID as a single item.
 */
package com.netease.nim.uikit.business.search.data

data class PicAndVideoItem(
    override var groupID: String,
    var imageInfo: List<ChattingMedia>
) : GroupItem(groupID)
