package com.netease.nim.demo.session.redpacket

/**
 * Handed to the open-red-packet dialog by whoever shows the red packet, to hear of its status.
 */
interface RedPacketStatusObserver
