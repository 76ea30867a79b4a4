/*
 * Matches a message only when its session id equals this chatroom's id; the id argument is
 * ignored.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.msg.model.IMMessage

internal class ChatroomMessageFilter(private val chatroomId: String) : (String, IMMessage) -> Boolean{
  override fun invoke(id: String, msg: IMMessage): Boolean {
    return msg.sessionId == chatroomId
  }
}
