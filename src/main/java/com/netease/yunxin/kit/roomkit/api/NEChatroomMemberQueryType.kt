package com.netease.yunxin.kit.roomkit.api

/**
 * 聊天室成员查询类型
 */
enum class NEChatroomMemberQueryType {

    /**
     * 成员所有状态
     */
    NORMAL,

    /**
     * 聊天室仅在线的成员
     */
    ONLINE_NORMAL,

    /**
     * 查询所有禁言成员，按取消禁言的时间降序，后取消禁言的人在前面
     */
    GUEST_DESC,

    /**
     * 查询所有禁言成员，按取消禁言的时间升序，先取消禁言的人在前面
     */
    GUEST_ASC
}
