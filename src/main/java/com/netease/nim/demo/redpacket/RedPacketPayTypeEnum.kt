/*
 * Payment-type codes for red packets: LINGXI is 1 and WX is 2.
 */
package com.netease.nim.demo.redpacket

enum class RedPacketPayTypeEnum(var ID:Int) {
    LINGXI(1),
    WX(2)
}
