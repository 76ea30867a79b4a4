package com.netease.nim.uikit.business.search.fragment

/**
 * 加载更多事件
 */
interface SearchInSessionLoadEvent {

    /**
     * 加载更多聊天记录
     */
    fun onLoadMoreChattingRecord(lastTime: Long, lastMessageID: String?)

    /**
     * 加载更多图片、视频
     */
    fun onLoadMoreImage(lastTime: Long, lastMessageID: String?)


}
