/*
 * Pairs chat message kinds with integer type codes; the codes are not consecutive.
 */
package com.netease.yunxin.kit.roomkit.api

enum class NERoomChatMessageType(val type : Int) {
    TEXT(0),
    IMAGE(1),
    NOTIFACATION(5),
    FILE(6),
    CUSTOM(100),
}
