/*
 * Bundles what a later resend of a paid red packet's message needs: the create request, message
 * text, session, recipient and cache time; the 0 and empty defaults fail RedPacketManager's resend
 * checks.
 */
package com.netease.nim.demo.redpacket.manager

import com.ixtavan.tata.message.data.vo.RedPacketCreateBean
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

class RedPacketCreateCache(
    val redPacketCreateBean: RedPacketCreateBean = RedPacketCreateBean(),
    val redPacketContent: String = "",
    val redPacketSessionId: String = "",
    val redPacketSessionType: SessionTypeEnum = SessionTypeEnum.P2P,
    val redPacketCacheTime: Long = 0,
    val redPacketType: Int = 0,
    val redPacketSendToWho: String = "",
    val redPacketSendToWhoImCode: String = "",
)
