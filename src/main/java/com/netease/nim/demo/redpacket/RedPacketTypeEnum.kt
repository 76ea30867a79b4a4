/*
 * Red-packet kind codes; the cover adapter compares against EXCLUSIVE's ID.
 */
package com.netease.nim.demo.redpacket

enum class RedPacketTypeEnum(var ID:Int) {
    RANDOM(1),
    NORMAL(2),
    EXCLUSIVE(3)
}
