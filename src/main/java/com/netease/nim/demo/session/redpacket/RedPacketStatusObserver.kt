package com.netease.nim.demo.session.redpacket

/**
 * Handed to the open-red-packet dialog by whoever shows the red packet, to hear of its status.
 */
fun interface RedPacketStatusObserver {
    /** The packet's new status, one of [Constants.RedPacketStatus]. */
    fun onRedPacketStatus(status: Int)
}
