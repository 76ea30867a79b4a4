/*
 * Wraps a chat message and its file data as a GroupItem under groupID.
 */
package com.netease.nim.uikit.business.search.data

data class FileItem(
    override var groupID: String,
    var chattingMsg: ChattingMessage,
    var fileInfo: FileInfoBean,
) : GroupItem(groupID)
