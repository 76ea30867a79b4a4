/*
 * Mutable data holder: an enable flag and three optional, null-defaulting strings.
 */
package com.netease.yunxin.kit.roomkit.impl.model

data class WaitingRoomProperty(
    var enable: Boolean,
    var chatroomId: String? = null,
    var backgroundImage: String? = null,
    var logo: String? = null
)
