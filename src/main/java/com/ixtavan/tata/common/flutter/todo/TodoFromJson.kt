/*
 * Builds the jump data for a to-do message from an IMMessage through fromMessage. Team sessions
 * map to sessionType 2 and all other session types map to 1. The server id, uuid and time are
 * copied into messageId, idClient and sessionTime.
 */
package com.ixtavan.tata.common.flutter.todo

import com.ixtavan.tata.common.user.AuthManager
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * 待办的消息，对应的跳转信息Json对象
 */

internal class TodoFromJson(
    val sessionType: Int,
    val sessionId: String,
    val messageId: Long,
    val idClient: String,
    val sessionTime: Long,
    val messageFrom: String,
    val messageTo: String
) {
    companion object {
        @JvmStatic
        fun fromMessage(message: IMMessage): TodoFromJson {
            val messageTo = getMessageTo(message)
            return TodoFromJson(
                sessionType = if (message.sessionType == SessionTypeEnum.Team) 2 else 1,
                sessionId = message.sessionId,
                messageId = message.serverId,
                idClient = message.uuid,
                sessionTime = message.time,
                messageFrom = message.fromAccount,
                messageTo = messageTo
            )
        }

        /**
         * For team messages the target is the team id, and for outgoing messages it is the peer.
         * Incoming non-team messages target the current user's imCode. The method requires a
         * non-null session id, or for incoming messages a non-null current imCode.
         */
        private fun getMessageTo(message: IMMessage): String {
            return if (message.sessionType == SessionTypeEnum.Team) {
                message.sessionId!!
            } else {
                if (message.direct == MsgDirectionEnum.Out) {
                    message.sessionId!!
                } else {
                    AuthManager.instance.currentUserInfo.imCode!!
                }
            }
        }
    }
}
