/*
 * Passes one received batch of messages, together with its chatroom id, to whichever listener it
 * is invoked with, so it can be applied to each listener in turn.
 */
package com.netease.yunxin.kit.roomkit.impl.im

/**
 * Use scene:
 * 1) receive messages in chatroom
 *
 */
internal class ChatroomMessageNotifier(
  private val chatroomId: String,
  private val messages: List<IMChatroomMessage>
) :( IMChatroomMessageListener) -> Unit{

  override fun invoke(listener: IMChatroomMessageListener) {
    listener.onReceiveIMChatroomMessage(chatroomId, messages)
  }

}
