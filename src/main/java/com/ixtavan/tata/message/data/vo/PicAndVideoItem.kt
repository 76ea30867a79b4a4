/*
 * Groups chat media items under a group ID, which is also passed to GroupItem.
 */
package com.ixtavan.tata.message.data.vo

data class PicAndVideoItem(
    override var groupID: String,

    var imageInfo: List<ChattingMedia>

):GroupItem(groupID)
