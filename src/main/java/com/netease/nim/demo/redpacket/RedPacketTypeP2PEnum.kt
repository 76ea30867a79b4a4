/*
 * Target codes for a red packet: TEAM is 1 and P2P is 2.
 */
package com.netease.nim.demo.redpacket

enum class RedPacketTypeP2PEnum(var ID: Int) {
    TEAM(1),
    P2P(2)
}
