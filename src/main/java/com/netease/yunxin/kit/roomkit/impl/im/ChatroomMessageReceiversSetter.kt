/*
 * Sets the target accounts of one chatroom message.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage

internal class ChatroomMessageReceiversSetter(private val message: ChatRoomMessage) :
  (Collection<String>)-> Unit{
  override fun invoke(receivers: Collection<String>) {
    // toSet() removes duplicate accounts and keeps first-seen order, so [a, b, a] is stored as [a,
    // b].
    message.setToAccounts(receivers.toSet().toList())
  }
}
