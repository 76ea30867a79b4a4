/*
 * Pairs chat event kinds with integer type codes; UNDEFINED carries -1.
 */
package com.netease.yunxin.kit.roomkit.api

enum class NERoomChatEventType (val type : Int) {
    ENTER(301),
    EXIT(302),
    RECALL(323),
    UNDEFINED(-1)
}
