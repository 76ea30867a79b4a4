/*
 * Holds one chat message found by search, together with its picture entries and the adapter view
 * type used to show it, under a group ID.
 */
package com.netease.nim.uikit.business.search.data

import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean
import com.netease.nim.uikit.business.search.adapter.SearchFilterMessageAdapter

/**
 * groupID overrides the parent's property and is also passed to the GroupItem constructor.
 */
data class MessageItem(
    override var groupID: String,
    var chattingMsg: ChattingMessage,
    val picInfo: List<PicturesWithTextMessageBean.PicturesMessageBean>,
    var viewHolderType: SearchFilterMessageAdapter.MessageItemTag
) : GroupItem(groupID)
