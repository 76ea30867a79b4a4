/*
 * Holds the receipt for one message in a large team and converts it into a protobuf save request.
 * The team id is written to the request's team IM id field.
 */
package com.ixtavan.tata.common.socket

import team_message_receipt.TeamMessageReceiptSaveRequest

/**
 * 超大群消息回执
 */
class LargeTeamMessageReceipt(
    val teamId: String, // 超大群id
    val messageId: String, // 消息id
    val fromImCode: String, // im分配的各自的账号id
    /**接收方处理时间*/
    val receiptTime: Long
) {

    fun toTeamMessageReceiptSaveRequest(): TeamMessageReceiptSaveRequest {
        return TeamMessageReceiptSaveRequest.newBuilder()
            .setTeamImId(teamId)
            .setMessageId(messageId)
            .setFromImCode(fromImCode)
            .setReceiptTime(receiptTime)
            .build()
    }

    /**
     * Only the message id is printed, so logs show neither team, sender nor time.
     */
    override fun toString(): String {
        return "LargeTeamMessageReceipt(messageId='$messageId')"
    }


}
