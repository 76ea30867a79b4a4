package com.netease.yunxin.kit.roomkit.impl.im

/**
 * IM 认证事件类型
 */
enum class IMAuthEvent {
    /**
     * 被踢出
     */
    KICK_OUT,

    /**
     * 被禁止
     */
    FORBIDDEN,

    /**
     * token 不正确
     */
    ACCOUNT_TOKEN_ERROR,

    /**
     * 登录
     */
    LOGGED_IN,

    /**
     * 登出
     */
    LOGGED_OUT,

    /**
     * 网络波动
     */
    NET_BROKEN
}
